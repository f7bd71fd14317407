/*
 * Holds one word to find and its letter tokens. tokens keeps the tokens offered to the player in
 * insertion order. tokensAnswer is a fixed list of slots, one per letter, with null marking an
 * empty slot. Tokens enter slots through addTokenAnswer and leave through removeTokenAnswer, while
 * state records the answer's display and play phase.
 */
package com.lanrevio.pic.the.words.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Answer implements Serializable {

	public enum State {
		NORMAL,
		NORMAL_ANIM,
		NORMAL_ANIM_TO_RELOAD,
		HIDE,
		HIDE_ANIM,
		FOUND_ANIM,
		FOUND, // good answer
		WRONG, // bad answer
		// state of tokens
		TOKEN_SELECTED,
		TOKEN_RELEASED
	}

	private int id;
	private String word;
	private int length;
	private int level;
	private int index;
	private ArrayList<Token> tokens;
	private ArrayList<Token> tokensAnswer;
	private int idLocale;
	private State state;

	public Answer(int id, String word, int level, int index, int idLocale) {
		super();
		this.id = id;
		this.word = word;
		this.level = level;
		this.index = index;
		this.idLocale = idLocale;
		// word must not be null. The number of slots is fixed here from its length, so "CAT" gives
		// three null slots; setWord and setLength do not resize them.
		this.length = word.length();
		this.tokens = new ArrayList<Token>(length);
		this.tokensAnswer = new ArrayList<Token>(length);
		for (int i = 0; i < length; i++) {
			this.tokensAnswer.add(null);
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public ArrayList<Token> getTokens() {
		return tokens;
	}

	public void setTokens(ArrayList<Token> tokens) {
		this.tokens = tokens;
	}

	public void addToken(Token token) {
		this.tokens.add(token);
	}

	/**
	 * Linear search that returns the first offered token with this id, or null if none matches.
	 */
	public Token getTokenById(int id) {
		Token token = null;
		for (Token temp : tokens) {
			if (temp.getId() == id) {
				token = temp;
				break;
			}
		}
		return token;
	}

	public ArrayList<Token> getTokensAnswer() {
		return tokensAnswer;
	}

	public void setTokensAnswer(ArrayList<Token> tokensAnswer) {
		this.tokensAnswer = tokensAnswer;
	}

	/**
	 * Fills the first empty slot. With "CAT" and slot 0 filled, the token goes into slot 1. When
	 * every slot is full, the token is not stored.
	 */
	public void addTokenAnswer(Token tokenAnswer) {
		for (int i = 0; i < tokensAnswer.size(); i++) {
			if (tokensAnswer.get(i) == null) {
				tokensAnswer.set(i, tokenAnswer);
				break;
			}
		}
	}

	public void addTokenAnswer(int index, Token tokenAnswer) {
		// index must lie between 0 and the slot count minus one, or set throws; any token already
		// in that slot is replaced.
		this.tokensAnswer.set(index, tokenAnswer);
	}

	public void removeTokenAnswer(int position) {
		// Clears the slot without shifting the others, so the positions of the remaining tokens
		// stay the same.
		this.tokensAnswer.set(position, null);
	}

	public Token getTokenAnswerById(int id) {
		Token tokenAnswer = null;
		for (Token temp : tokensAnswer) {
			// empty slots are kept as null
			if (temp != null && temp.getId() == id) {
				tokenAnswer = temp;
				break;
			}
		}
		return tokenAnswer;
	}

	public int getIdLocale() {
		return idLocale;
	}

	public void setIdLocale(int idLocale) {
		this.idLocale = idLocale;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

}
