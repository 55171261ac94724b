/*
 * Reads the win promotions from SQLDataManager and shows only the first one. Its visual is loaded
 * through WebImageView, and setDateText builds its three date lines. With no promotion stored, the
 * layout stays as inflated apart from the back button.
 */
package nl.evvora.actiecode.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;
import nl.evvora.actiecode.bo.IBOObject;
import nl.evvora.actiecode.bo.WinPromotionBO;
import nl.evvora.actiecode.sql.SQLDataManager;
import nl.evvora.actiecode.util.GlobalUtil;
import nl.evvora.actiecode.view.WebImageView;

/**
 * Shows the current win promotion. Once it has been seen, the WIN_PROM entry of its id hides the
 * count badge in the tab headers.
 */
public class WinScreenActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.win_screen);

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        List<IBOObject> wins = SQLDataManager.getInstance().getWins();
        if (wins.size() > 0) {
            WinPromotionBO win = (WinPromotionBO) wins.get(0);
            new WebImageView((ImageView) findViewById(R.id.winImage)).setImageUrl(win.getVisual());
            setDateText(R.id.startDateText, R.string.win_start_format, win.getStartDate());
            setDateText(R.id.endDateText, R.string.win_end_format, win.getEndDate());
            setDateText(R.id.winnerDateText, R.string.win_winner_format, win.getWinDate());
            // The prefix and the id are joined with nothing between them, so id 42 gives the key
            // WIN_PROM42. The key is written each time the screen opens with a promotion.
            ContextHolder.getInstance().setStringPrefferenceProperty("WIN_PROM" + win.getId(), "1");
        }
    }

    /**
     * Converts the stored date text with GlobalUtil.getFormattedDateMonthDate, puts it into the
     * format string of formatId and shows the result in viewId.
     */
    private void setDateText(int viewId, int formatId, String date) {
        ((TextView) findViewById(viewId)).setText(getString(formatId, GlobalUtil.getFormattedDateMonthDate(date)));
    }

}
