package torveren.CommonClasses;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ProgressBar;

import androidx.core.graphics.drawable.DrawableCompat;

import org.elrilin.torveren.R;

/**
 * Dialog utils
 */
public class DialogUtils {

	/**
	 * Shows an alert
	 *
	 * @param context Activity's context
	 * @param msg Message to show in alert
	 */
	public static void showAlert(Context context, String msg){

		// Not cancelable, so the button is the only way to close the alert. A null listener just
		// dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyAlertDialogThemeLibrary);

		builder.setTitle(null);
		builder.setMessage(msg);
		builder.setCancelable(false);
		// The single button uses the negative slot.
		builder.setNegativeButton(context.getResources().getString(R.string.ok),null);
		builder.show();

	}

	/**
	 * Updates progressbar's color
	 *
	 * @param context Activity's context
	 * @param progressBar progressbar
	 * @param color color code
	 */
	public static void updateProgressBarColor(Context context, ProgressBar progressBar, int color){
		// Any failure, such as a missing indeterminate drawable, is caught and the bar keeps its
		// current color.
		try {
			// Before Lollipop the drawable is wrapped so DrawableCompat can tint it, then
			// unwrapped to be set back. From Lollipop on, a SRC_IN color filter recolors it while
			// keeping its shape.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				Drawable wrapDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
				DrawableCompat.setTint(wrapDrawable, color);
				progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
			} else {
				progressBar.getIndeterminateDrawable()
						.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void updateProgressDialogColor(Context context , ProgressDialog progressDialog , int c){
		try {
			// If the dialog has no view with this id, the result is null. The next call then
			// throws into the catch below, leaving the color unchanged.
			ProgressBar mProgressBar=(ProgressBar)progressDialog.findViewById(android.R.id.progress);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				Drawable progressDrawable = DrawableCompat.wrap(mProgressBar.getIndeterminateDrawable());
				DrawableCompat.setTint(progressDrawable, c);
				progressDialog.setIndeterminateDrawable(DrawableCompat.unwrap(progressDrawable));
			} else {
				mProgressBar.getIndeterminateDrawable()
						.setColorFilter(c, PorterDuff.Mode.SRC_IN);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows an alert
	 *
	 * @param context Activity's context
	 * @param msg Message to show in alert
	 * @param onClickListener OnClickListener's object
	 */
	public static void showAlert(Context context, String msg,  DialogInterface.OnClickListener onClickListener){

		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyAlertDialogThemeLibrary);

		builder.setTitle(null);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setNegativeButton(context.getResources().getString(R.string.ok),onClickListener);
		builder.show();

	}

	/**
	 * Shows an alert
	 *
	 * @param context Activity's context
	 * @param msg Message to show in alert
	 * @param positiveBtnTxt button text to show in alert
	 * @param onClickListener OnClickListener's object
	 */
	public static void showAlert(Context context, String msg, String positiveBtnTxt, DialogInterface.OnClickListener onClickListener){

		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyAlertDialogThemeLibrary);

		builder.setTitle(null);
		builder.setMessage(msg);
		builder.setCancelable(false);
		// positiveBtnTxt still goes in the negative slot, the same place the single-button alerts
		// put their OK.
		builder.setNegativeButton(positiveBtnTxt,onClickListener);
		builder.show();

	}

	/**
	 * Shows an alert
	 *
	 * @param context Activity's context
	 * @param msg Message to show in alert
	 * @param positiveBtnText positive button text to show in alert
	 * @param positiveListener OnClickListener's object
	 * @param negativeBtnText negative button text to show in alert
	 * @param negativeListener OnClickListener's object
	 */
		public static void showAlert(Context context, String msg, String positiveBtnText,DialogInterface.OnClickListener positiveListener, String negativeBtnText, DialogInterface.OnClickListener negativeListener){

		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyAlertDialogThemeLibrary);

		builder.setTitle(null);
		builder.setMessage(msg);
		builder.setCancelable(false);
		// Each button dismisses the dialog after its listener runs. A null listener only
		// dismisses.
		builder.setPositiveButton(positiveBtnText, positiveListener);
		builder.setNegativeButton(negativeBtnText, negativeListener);
		builder.show();

	}


}
