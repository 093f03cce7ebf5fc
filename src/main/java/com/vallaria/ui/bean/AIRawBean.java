package com.vallaria.ui.bean;

/**
 * One recognition as AiMatchManager.matching returns it: the result and a message.
 */
public class AIRawBean {
    public AIBean data;
    public String message;
}
