package com.bralefen.bar.bean.secret;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * Answer of Bar/SECRET_SHOW: a secret question for the bar lobby (BarSecretCreateView), its note
 * and the two answers that can be given (the first one on the left button).
 */
public class SecretShow extends BaseBean {
    public String id;
    public String question;
    public String note;
    public List<String> answers;
}
