/*
 * Holds one riddle: integer id, question, answer, hint, explanation and the read and favourite
 * string flags, as public fields with getters for most.
 */
package com.galnonia.justriddles.models;

public class Riddle {
	
	public int id;
	public String question;
	public String answer;
	public String hint;
	public String explanation;
	/** "0"/"1" flags as stored. */
	public String read;
	public String favourite;
	/** Not stored; stays null. */
	public String rule;
	
	public String getAnswer() {
		return answer;
	}

	public String getExplanation() {
		return explanation;
	}
	
	public int getId() {
		return id;
	}
	
	public String getQuestion() {
		return question;
	}
	
	public String getHint() {
		return hint;
	}

	public String getFavourite() {
		return favourite;
	}

}
