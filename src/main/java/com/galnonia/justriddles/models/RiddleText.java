/*
 * Mutable holder for a riddle's display texts: question, answer, title, explanation and hint. Each
 * is a public String with a matching getter and setter. Unlike Riddle, it has a title but no id or
 * flags.
 */
package com.galnonia.justriddles.models;

public class RiddleText {
	public String question;
	public String answer;
	public String title;

	public String explanation;
	public String hint;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

}
