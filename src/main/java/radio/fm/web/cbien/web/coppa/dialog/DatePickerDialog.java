package radio.fm.web.cbien.web.coppa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import radio.fm.web.cbien.web.utils.Keys;
import radio.maroc.fm.web.R;

/**
 * The age screen: a date picker and a confirm button. The dialog cannot be cancelled; confirming
 * closes it and hands the chosen date (month from 0) to the listener.
 */
public class DatePickerDialog extends Dialog {

    public interface OnDateChoisiListener {
        void onDateChoisi(int year, int month, int dayOfMonth);
    }

    public DatePickerDialog(Context context, final OnDateChoisiListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.coppa_date_picker_dialog);
        setCancelable(false);
        final DatePicker datePicker = (DatePicker) findViewById(R.id.date_picker);
        Button confirm = (Button) findViewById(R.id.date_confirm);
        confirm.setText(Keys.OK);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onDateChoisi(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            }
        });
    }
}
