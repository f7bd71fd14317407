/*
 * Holds one level's answers and turns its progress into JSON strings. getCurrentAnswer finds the
 * answer being played from the answer states. getAnswerState saves one state per answer, in list
 * order. getTokenProgression saves, for each word, which token fills each slot and each token's
 * answer state. Both serialisers return empty strings if building the JSON fails.
 */
package com.lanrevio.pic.the.words.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Level implements Serializable {

	public static final String TAG_JSON_ANSWER_STATE = "answer";

	private int id;
	private int position;
	private int idLocale;
	private int number;
	private int image;
	private int countJoker;
	/**
	 * Answers in play order; getCurrentAnswer and both serialisers walk the list in this order.
	 */
	private ArrayList<Answer> answers;

	public Level() {
		super();
		this.answers = new ArrayList<Answer>();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getIdLocale() {
		return idLocale;
	}

	public void setIdLocale(int idLocale) {
		this.idLocale = idLocale;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public int getCountJoker() {
		return countJoker;
	}

	public void setCountJoker(int countJoker) {
		this.countJoker = countJoker;
	}

	public ArrayList<Answer> getAnswers() {
		return answers;
	}

	public void addAnswer(Answer answer) {
		this.answers.add(answer);
	}

	/**
	 * Recreates the list when it is null, so later adds and loops never see a null list.
	 */
	public void clearAnswers() {
		if (this.answers != null) {
			this.answers.clear();
		} else {
			this.answers = new ArrayList<Answer>();
		}
	}

	public Answer getCurrentAnswer() {
		Answer answer = null;
		for (Answer temp : answers) {
			// Hidden, animating-in, found and wrong answers are skipped. The result is null when
			// no answer is in one of these four states, for example when all are found.
			if (temp.getState() == Answer.State.NORMAL || temp.getState() == Answer.State.FOUND_ANIM || temp.getState() == Answer.State.TOKEN_SELECTED || temp.getState() == Answer.State.TOKEN_RELEASED) {
				answer = temp;
				break;
			}
		}
		return answer;
	}

	/**
	 * 
	 * @return JSON {"answer": ["state1", "state2", "state3", "state4" ... ]}
	 */
	public String getAnswerState() {
		String jsonAnswerState = "";
		try {
			JSONObject jsonObjectRoot = new JSONObject();
			JSONArray jsonArrayState = new JSONArray();

			for (int i = 0; i < answers.size(); i++) {
				Answer answer = answers.get(i);
				// patch -- if state is token_selected or token_released, set to state "normal"
				if (answer.getState() == Answer.State.TOKEN_RELEASED || answer.getState() == Answer.State.TOKEN_SELECTED) {
					// This changes the answer itself, so afterwards those answers report NORMAL,
					// and saved progress never holds a token-drag state.
					answer.setState(Answer.State.NORMAL);
				}
				jsonArrayState.put(answer.getState());
			}

			jsonObjectRoot.put(TAG_JSON_ANSWER_STATE, jsonArrayState);
			jsonAnswerState = jsonObjectRoot.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonAnswerState;
	}

	/**
	 * 
	 * @return JSON0 {"answer1": [1,5,9,225,12], ... } - JSON1 {"answer1": [state1, state2, state3, ... ], ... }
	 */
	public String[] getTokenProgression() {
		// Returned unchanged if a JSONException is thrown.
		String[] jsonTokenProgression = new String[] { "", "" };
		try {
			JSONObject jsonObjectRootTokenId = new JSONObject();
			JSONObject jsonObjectRootTokenState = new JSONObject();
			for (int i = 0; i < answers.size(); i++) {
				Answer answer = answers.get(i);
				JSONArray jsonArrayTokenId = new JSONArray();
				JSONArray jsonArrayTokenState = new JSONArray();
				for (int j = 0; j < answer.getLength(); j++) {
					// Stops at the first slot past the end of tokens, so an answer with no offered
					// tokens gives empty arrays; the first condition is already implied by the
					// second.
					if (answer.getTokens().size() > 0 && answer.getTokens().size() > j) {
						Token tokenRef = answer.getTokens().get(j);
						// Slot j and offered token j are read together: the id comes from the
						// placed token, and the state comes from the offered token at the same
						// index.
						Token tokenAnswer = answer.getTokensAnswer().get(j);
						if (tokenAnswer != null) {
							jsonArrayTokenId.put(tokenAnswer.getId());
							jsonArrayTokenState.put(tokenRef.getStateAnswer());
						} else {
							// -1 marks an empty slot; for example, "CAT" with only slot 0 filled
							// by token 5 gives [5,-1,-1].
							jsonArrayTokenId.put(-1);
							jsonArrayTokenState.put(tokenRef.getStateAnswer());
						}
					} else {
						break;
					}
				}
				// Keyed by word, so when two answers share a word, JSONObject.put keeps only the
				// later answer's arrays.
				jsonObjectRootTokenId.put(answer.getWord(), jsonArrayTokenId);
				jsonObjectRootTokenState.put(answer.getWord(), jsonArrayTokenState);
			}
			jsonTokenProgression = new String[] { jsonObjectRootTokenId.toString(), jsonObjectRootTokenState.toString() };
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonTokenProgression;
	}

}
