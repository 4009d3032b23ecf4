package in.velnodex.pnrstatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TrainsBetweenTest {

    @Test
    public void stationPickerNarrowsAsYouTypeAndReturnsNameDashCode() {
        SourceStationLayout picker = Robolectric.buildActivity(SourceStationLayout.class).setup().get();
        ListView list = picker.findViewById(R.id.listViewStation);
        ((EditText) picker.findViewById(R.id.editTextStation)).setText("cantt");
        assertEquals(1, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView1);
        assertEquals("Agra Cantt-AGC", row.getText().toString());
        shadowOf(list).performItemClick(0);
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Agra Cantt-AGC", shadow.getResultIntent().getStringExtra("source"));
    }

    @Test
    public void selectQuotaReturnsThePickedLabelAndCode() {
        SelectQuota quota = Robolectric.buildActivity(SelectQuota.class).setup().get();
        ListView list = quota.findViewById(R.id.listViewQuota);
        shadowOf(list).performItemClick(1);
        assertEquals("TATKAL", shadowOf(quota).getResultIntent().getStringExtra("source"));
        assertEquals("TQ", shadowOf(quota).getResultIntent().getStringExtra("source1"));
    }
}
