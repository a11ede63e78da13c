/*
 * Holds a single string that can be set but not read back.
 */
package com.valvotor.player;

public class TextHolder {

    private String text;

    public void setText(String text){
        this.text = text;
    }
}
