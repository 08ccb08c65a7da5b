/*
 * Shows a dialog that reports a connection problem and reports the user's choice back through a
 * listener. Tapping the retry image calls onRetry and then dismisses the dialog. Pressing back
 * calls onClose instead. The listener may be null, and then both actions only close the dialog.
 */
package com.mitatra.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitatra.R;

public class ConnectionProblemDialog extends Dialog {

    Context mContext;

    IConnectionDialogListener mListener;

    private TextView intoTxt;
    private TextView retryTxt;
    private TextView titleTxt;
    private ImageView background;
    private ImageView imageView2;
    private ImageView retryImg;

    /**
     * The listener is kept as given and may be null; each callback site checks for null before
     * calling it.
     */
    public ConnectionProblemDialog(@NonNull Context context, IConnectionDialogListener listener) {
        super(context, R.style.Dialog);
        mContext = context;
        mListener = listener;
    }

    private void findViews() {
        background = findViewById(R.id.background);
        imageView2 = findViewById(R.id.imageView2);
        retryImg = findViewById(R.id.retryImg);
        intoTxt = findViewById(R.id.intoTxt);
        retryTxt = findViewById(R.id.retryTxt);
        titleTxt = findViewById(R.id.titleTxt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_connection_problem);
        findViews();
        // The view fields are only assigned by findViews after setContentView, so this listener
        // must be attached after both calls.
        retryImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onRetry runs before dismiss, so the listener receives the callback while the
                // dialog is still on screen.
                if (mListener != null) {
                    mListener.onRetry();
                }
                ConnectionProblemDialog.this.dismiss();
            }
        });
    }


    /**
     * Back press is the only path that reports onClose; dismissing the dialog in any other way
     * fires no callback.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mListener != null) mListener.onClose();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Callers implement this to tell a retry apart from a close by back press.
     */
    public interface IConnectionDialogListener {
        void onRetry();

        void onClose();
    }

}
