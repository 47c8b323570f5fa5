/*
 * A dialog showing a large indeterminate progress bar with a white color filter, styled with
 * H5DialogStyle.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.myw2023.R;

public class LoadingDialog extends Dialog {

    public ContentLoadingProgressBar progressBar;

	public LoadingDialog(Context context) {
		super(context, R.style.H5DialogStyle);
        initView();
	}
	
	/**
	 * Runs from the constructor, so progressBar is set before any dismiss call.
	 */
	private void initView() {
        setContentView(R.layout.dialog_loading_layout);
        progressBar = findViewById(R.id.pbLarge);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white), PorterDuff.Mode.MULTIPLY);
	}

    @Override
    public void dismiss() {
        // Hiding the bar is wrapped so that a failure there never stops the dialog from closing.
        try {
            progressBar.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dismiss();
    }
}
