/*
 * Holds one level's number as a String, its title, and a nullable Integer score and best score, as
 * public fields with getters.
 */
package com.galnonia.justriddles.models;

public class Level {
	
	public String number;
	public String title;
	public Integer score;
	public Integer bestScore;
	
	public String getNumber() {
		return number;
	}
	
	public String getTitle() {
		return title;
	}
	
	public Integer getScore() {
		return score;
	}
	
	public Integer getBestScore() {
		return bestScore;
	}
}
