/*
 * Holds one letter of an answer together with its fixed id, letter and grid position. Only its
 * answer state is mutable. Every new token starts INVISIBLE, and the game moves it through the
 * hint and visible states. It is Serializable, and all of its fields are primitives, a String or
 * an enum.
 */
package com.lanrevio.pic.the.words.model;

import java.io.Serializable;

/**
 * One letter of an answer word, placed on the picture at (x, y) in half-token grid units.
 */
public class Token implements Serializable
{
    /**
     * The hint and answer states each have VISIBLE variants, so a revealed letter keeps a record
     * of whether a hint or the player's answer revealed it.
     */
    public enum StateAnswer
    {
        INVISIBLE,
        HINT,
        VISIBLE_HINT,
        VISIBLE_HINT_ANIM,
        VISIBLE_ANSWER,
        VISIBLE_ANSWER_HINT
    }

    private int id;
    private String letter;
    private int x;
    private int y;
    /**
     * Every token starts hidden until the game changes its state.
     */
    private StateAnswer stateAnswer = StateAnswer.INVISIBLE;

    public Token(int id, String letter, int x, int y)
    {
        this.id = id;
        this.letter = letter;
        this.x = x;
        this.y = y;
    }

    public int getId()
    {
        return id;
    }

    public String getLetter()
    {
        return letter;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public StateAnswer getStateAnswer()
    {
        return stateAnswer;
    }

    public void setStateAnswer(StateAnswer stateAnswer)
    {
        this.stateAnswer = stateAnswer;
    }
}
