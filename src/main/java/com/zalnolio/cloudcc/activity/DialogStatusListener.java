package com.zalnolio.cloudcc.activity;

/**
 * What a dialog of DialogActivity reports back, with the dialog's type (DialogManager keys).
 */
public interface DialogStatusListener {

    void onSuccess(int type);

    void onCancel(int type);

    void onFailure(int type);

    void onScores(int score, int type);
}
