package com.bralefen.bean;

/**
 * One label template of private messages, as the cloud setting "listTagTpl" lists them (read with
 * Gson); the IM settings keep the list.
 */
public class ImLabelBean {
}
