/*
 * Shows the activitylocaltrainclass layout and does nothing else; the screen has no behaviour
 * beyond inflating it.
 */
package in.velnodex.pnrstatus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class LocalTrainClass extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitylocaltrainclass);
    }
}
