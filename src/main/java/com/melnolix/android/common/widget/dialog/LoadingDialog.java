package com.melnolix.android.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.melnolix.android.common.R;
import com.melnolix.android.common.ResourceIds;

/**
 * 加载对话框: a spinner with a message over the screen while a request runs. Back closes it;
 * a touch outside does not.
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView. Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceIds.LayoutIds.loading_dialog);
        setCanceledOnTouchOutside(false);
        // setMessage relies on the layout having this id.
        messageView = (TextView) findViewById(R.id.loading_message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
