/*
 * Shows the end of a quiz: reads the right and wrong counts and the dictionary id from the intent
 * extras, draws them as a two-slice pie chart, picks a title from the percentage score and prints
 * the summary. The restart button opens QuizQuestionActivity with question index -1 and the same
 * dictionary id, which starts a new session, and then finishes this screen.
 */
package com.ixvino.android.lingalabasique;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.ixvino.android.lingalabasique.contentprovider.DictionaryContentProvider;
import com.ixvino.android.ui.PieChartView;

import java.util.ArrayList;
import java.util.List;

public class QuizResultActivity extends SubPageBaseDrawerMenuActivity {

    /**
     * Score bands in percent: at most 30 gives poor, below 50 not too bad, below 80 great job, and
     * anything higher excellent.
     */
    private static final int HIGH_THRESHOLD = 80;
    private static final int MID_THRESHOLD = 50;
    private static final int LOW_THRESHOLD = 30;


    /**
     * Kept from the extras so the restart button can reopen the quiz on the same dictionary.
     */
    private long currentDictId = 0;

    public QuizResultActivity() {
        super(R.layout.quiz_result_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both counts stay 0 when the activity is opened without extras.
        int nbrOfCorrectAnswers = 0;
        int nbrOfWrongAnswers = 0;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            nbrOfCorrectAnswers = extras.getInt("com.ixvino.android.lingalabasique/key.quiz.number.correct.answers");
            nbrOfWrongAnswers = extras.getInt("com.ixvino.android.lingalabasique/key.quiz.number.wrong.answers");
            currentDictId = extras.getLong("com.ixvino.android.lingalabasique/key.current.parent.dict.id");
        }

        // set the test device ids to enable test ads
        List<String> testDeviceIds = new ArrayList<String>();
        testDeviceIds.add("YOUR_TEST_DEVICE_ID");
        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds)
                .build();
        MobileAds.setRequestConfiguration(configuration);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (adView != null) {
            adView.loadAd(adRequest);
        }

        PieChartView pieChartView = findViewById(R.id.pie_chart_view);
        Resources res = getResources();

        pieChartView.addItem(getString(R.string.right), nbrOfCorrectAnswers, res.getColor(R.color.green));
        pieChartView.addItem(getString(R.string.false_), nbrOfWrongAnswers, res.getColor(R.color.red));

        TextView txtTitle = findViewById(R.id.txt_result_title);
        // Number of answers given, not a score; the percentage is computed only when this is above
        // 0, so zero answers score 0 and get the poor title.
        int totalScore = nbrOfCorrectAnswers + nbrOfWrongAnswers;
        double score = 0;
        if (totalScore > 0)
            score = nbrOfCorrectAnswers / (totalScore * 1.0) * 100.0;

        int messageId;
        // E.g. 7 right and 3 wrong give 70.0, which is not below 50 but is below 80, so the title
        // is great job; exactly 30.0 is still poor.
        if (score <= LOW_THRESHOLD) {
            messageId = R.string.poor;
        } else if (score < MID_THRESHOLD) {
            messageId = R.string.not_too_bad;
        } else if (score < HIGH_THRESHOLD) {
            messageId = R.string.great_job;
        } else {
            messageId = R.string.excellent_job;
        }
        txtTitle.setText(messageId);

        TextView txtScore = findViewById(R.id.txt_result_summary);
        String finalText = String.format(getString(R.string.your_score), "" + totalScore, nbrOfCorrectAnswers, score) + "%";
        txtScore.setText(finalText);

        Button mBackButton = findViewById(R.id.result_back);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setResult(RESULT_OK);
               finish();
            }
        });

        Button mRestartButton = findViewById(R.id.result_restart);

        mRestartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setResult(RESULT_OK);

                 Intent intent = new Intent(view.getContext(), QuizQuestionActivity.class);
                 // The entries URI ends in a slash with no dictionary id, because the id travels
                 // separately in the extras.
                 Uri entriesUri = Uri.parse(DictionaryContentProvider.CONTENT_URI_ENTRIES+"/");

                 intent.putExtra("vnd.android.cursor.item/entry", entriesUri);
                 intent.putExtra("com.ixvino.android.lingalabasique/key.current.parent.dict.id", currentDictId);
                 // -1 tells QuizQuestionActivity to draw a new random set of questions and reset
                 // its counts.
                 intent.putExtra("com.ixvino.android.lingalabasique/key.quiz.current.question.idx", -1);
                 startActivity(intent);
                finish();
            }
        });
    }
}
