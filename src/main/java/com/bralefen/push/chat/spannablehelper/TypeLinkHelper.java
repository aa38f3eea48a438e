package com.bralefen.push.chat.spannablehelper;

/** Builder of link lines; the chat's intercept holds one, no type calls it yet. */
public class TypeLinkHelper {
}
