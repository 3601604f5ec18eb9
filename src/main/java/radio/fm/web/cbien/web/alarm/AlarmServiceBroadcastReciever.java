package radio.fm.web.cbien.web.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of BaseActivity.callMathAlarmScheduleService. The wake-up alarm is not part of this
 * program, so there is no alarm to schedule.
 */
public class AlarmServiceBroadcastReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
