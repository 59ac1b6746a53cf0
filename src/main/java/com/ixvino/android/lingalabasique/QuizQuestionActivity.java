/*
 * Runs one multiple-choice vocabulary question per activity instance. onCreate resolves the
 * dictionary and the question index from saved state and intent extras, and fillData loads the
 * entry and other random entries as wrong choices through the content resolver. The user checks
 * boxes, then presses enter or swipes to have the answer graded. Advancing finishes this instance
 * and restarts it with the next index, the correct count and the comma-joined id list in the
 * extras, while static fields such as nrOfAnswers carry the rest of the session across instances.
 * After the tenth question it opens QuizResultActivity with the right and wrong counts.
 */
package com.ixvino.android.lingalabasique;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.ixvino.android.AndroidUtils;
import com.ixvino.android.lingalabasique.contentprovider.DictionaryContentProvider;
import com.ixvino.android.utils.ui.ActivitySwipeDetector;
import com.ixvino.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class QuizQuestionActivity extends SubPageBaseDrawerMenuActivity {

    /**
     * Static, so these values outlive each activity instance that the quiz finishes and restarts
     * per question; the view references are reassigned in every onCreate.
     */
    private static TextView mQuestionTitleText;
    private static TextView[] mResponseText = new TextView[4];
    private static CheckBox[] answerChecks = new CheckBox[4];
    private static ImageButton mNextButton;
    private static ImageButton mBackButton;
    private static Button mEnterButton;
    /**
     * -1 means no session has started; 0 to 9 are the ten question positions, and the code
     * compares against 9 wherever it decides whether a next question exists.
     */
    private static int currentQuestionIdx = -1;
    /**
     * Database _id of the entry being asked; while it is -1, fillData returns without filling the
     * screen.
     */
    private static int questionEntryId  = -1;
    private static ScrollView mainView;

    private static boolean answerIsCorrect;
    private static Uri entriesUri;
    private static long parentDict_id;
    private static boolean swapActivated;
    private static String correctAnswerText = "";
    private static String questionSrcWord = "";
    /**
     * Slot, 0 to 3, holding the correct answer on screen; set by fillData and read by
     * validateUserAnswer.
     */
    private static int correctAnswerIdx = -1;
    private static int nrOfCorrectAnswers;
    /**
     * Count of graded answers; unlike the correct count it is not put in the intent extras, so it
     * reaches the next question only through this static field.
     */
    private static int nrOfAnswers;
    private static boolean questionAnswered;
    /**
     * Only filled when a new session starts; later questions read their id from questionsList
     * instead.
     */
    int[]  questionsIds;
    /**
     * Comma-joined question ids, e.g. "12,5,40", passed from question to question in the extras.
     */
    private static String questionsList = "";

    /**
     * Set by retrieveCorrectAnswer and read by retrieveChoicesList, so the wrong choices match the
     * asked word's verb status.
     */
    private boolean wordIsVerb = false;
    /**
     * Countdown that moves on to the next question after a correct answer.
     */
    private CountDownTimer timer;

    private final static int DELAY_BETWEEN_QUESTIONS = 3;           // in nr of seconds
    private final static int COUNTDOWN_TICK = 1;                    // in nr of seconds

    public QuizQuestionActivity(){
        super(R.layout.question_view);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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

        mainView = findViewById(R.id.main_container);
        mainView.setOnTouchListener(new MyActivitySwipeDetector(this));
        questionAnswered = false;

        // The swap preference flips the direction: when set, the meaning is shown and the source
        // word is the expected answer.
        swapActivated = AndroidUtils.retrieveBooleanPreference(this.getApplicationContext(),"com.ixvino.android.lingalabasique/key.pref.swap_toggle");

        for (int i = 0; i < 4; i++) {
            int answerId = getTextviewIdForIndex(i);
            int checkBoxId = getCheckboxIdForIndex(i);
            // The id helpers return -1 outside 0 to 3, so this guards against an unmapped slot;
            // boxes start unchecked.
            if (answerId != -1 && checkBoxId != -1) {
                mResponseText[i] = findViewById(answerId);
                answerChecks[i] = findViewById(checkBoxId);
                answerChecks[i].setChecked(false);
            } else {
                Log.w(this.getClass().getName(), "Could not find widget ID for answer text or check box!");
            }
        }


        mQuestionTitleText = findViewById(R.id.question_view_question);

        mEnterButton = findViewById(R.id.question_enter);
        mEnterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setResult(RESULT_OK);
                // validateUserAnswer sets answerIsCorrect, so it must run before the check below.
                validateUserAnswer();

                if (answerIsCorrect) {
                    final Context ctxt = view.getContext();

                    // count down before moving on to the next question
                    timer = new CountDownTimer((long) DELAY_BETWEEN_QUESTIONS * 1000, (long) COUNTDOWN_TICK * 1000) {
                        @Override
                        public void onTick(long millis_in_future) {
                            // Integer division happens before the float cast and truncates: 2999
                            // ms gives 2, printed as 2.0. The value equal to
                            // DELAY_BETWEEN_QUESTIONS - 1 gets the long message, later values of 1
                            // or more get a short one, and 0 gets none.
                            float remaining = millis_in_future / 1000;
                            if (remaining == DELAY_BETWEEN_QUESTIONS - 1)
                                AndroidUtils.makeToast(ctxt, "Next question starts in: " + remaining + " s");
                            else if (remaining >= 1)
                                AndroidUtils.makeToast(ctxt, "" + remaining + " s");
                        }

                        @Override
                        public void onFinish() {
                            AndroidUtils.makeToast(view.getContext(), "Going to Next Question");
                            // Index 9 is the last question and validateUserAnswer has already
                            // opened the results there, so only earlier indexes advance.
                            if (currentQuestionIdx < 9) {
                                openNextQuestion();
                            }
                        }
                    };
                    timer.start();
                }

            }
        });

        mBackButton = findViewById(R.id.question_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setResult(RESULT_OK);
                // Shows the running score before leaving: e.g. 7 correct of 10 answers gives 7 *
                // 1.0 / 10 * 100 = 70.0, passed with the answer count and the correct count into
                // the your_score format.
                if (currentQuestionIdx > -1 && nrOfAnswers > 0) {
                    double score = nrOfCorrectAnswers * 1.0 / nrOfAnswers * 100.0;
                    AndroidUtils.makeToast(view.getContext(), String.format(QuizQuestionActivity.this.getString(R.string.your_score), "" + nrOfAnswers, nrOfCorrectAnswers, score) + "%");
                }
                finish();
            }
        });

        // Dictionary 1 is the fallback when no id has been set yet.
        if (parentDict_id == 0) {
            // default dictionary
            parentDict_id = 1;
        }

        entriesUri = null;
        // Precedence for the dictionary id is this default, then saved state, then the intent
        // extras; each step keeps the previous value when its key is absent.
        parentDict_id = (savedInstanceState == null) ? parentDict_id : savedInstanceState.getLong("com.ixvino.android.lingalabasique/key.current.parent.dict.id", parentDict_id);
        Bundle extras = getIntent().getExtras();

        // check from the saved instance
        if (savedInstanceState != null)
            entriesUri = savedInstanceState.getParcelable("vnd.android.cursor.item/entry");

        if (extras != null) {
            parentDict_id = extras.getLong("com.ixvino.android.lingalabasique/key.current.parent.dict.id", parentDict_id);
            // A missing extra leaves entriesUri null here, and the fallback below then fills it
            // from the dictionary id.
            entriesUri = extras.getParcelable("vnd.android.cursor.item/entry");
            // -1 asks for a new session, which is what QuizResultActivity's restart sends; any
            // other value resumes at that position in the carried id list.
            currentQuestionIdx = extras.getInt("com.ixvino.android.lingalabasique/key.quiz.current.question.idx");
            if (currentQuestionIdx == -1) {
                // start new quiz session; randomly generate list of (max 10) questions
                questionsIds = retrieveQuestionsList();
                if (questionsIds.length > 0) {
                    questionEntryId = questionsIds[0];
                }
                currentQuestionIdx = 0;
                questionsList = convertKeyIdsToString();
                nrOfCorrectAnswers = 0;
                nrOfAnswers = 0;
            } else {
                // get questionsList
                questionsList = extras.getString("com.ixvino.android.lingalabasique/key.quiz.current.questions");
                // The id for this position is looked up in the comma list; an index past its end
                // leaves questionEntryId unchanged.
                String idsStrings[] = questionsList.split("\\,");
                if (currentQuestionIdx < idsStrings.length) {
                    questionEntryId = Integer.parseInt(idsStrings[currentQuestionIdx]);
                }
                nrOfCorrectAnswers = extras.getInt("com.ixvino.android.lingalabasique/key.quiz.number.correct.answers");
            }
        }


        // Builds the entries URI as CONTENT_URI_ENTRIES/<dict id> when neither saved state nor
        // extras gave one.
        if (entriesUri == null) {
            entriesUri = Uri.parse(DictionaryContentProvider.CONTENT_URI_ENTRIES + "/" + parentDict_id);
        }

        mNextButton = findViewById(R.id.question_next);
        // Next stays disabled until validateUserAnswer grades an answer on a question before the
        // last.
        mNextButton.setEnabled(false);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setResult(RESULT_OK);

                // Reuses this activity's own intent so the dictionary id and URI extras carry
                // over; only the three session extras are updated.
                Intent intent = QuizQuestionActivity.this.getIntent();

                QuizQuestionActivity.this.overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                intent.putExtra("com.ixvino.android.lingalabasique/key.quiz.current.question.idx", currentQuestionIdx + 1);
                intent.putExtra("com.ixvino.android.lingalabasique/key.quiz.number.correct.answers", nrOfCorrectAnswers);
                intent.putExtra("com.ixvino.android.lingalabasique/key.quiz.current.questions", questionsList);

                // Finishing and restarting with transitions set to 0 and
                // FLAG_ACTIVITY_NO_ANIMATION replaces the screen without a visible animation.
                QuizQuestionActivity.this.finish();
                QuizQuestionActivity.this.overridePendingTransition(0, 0);
                QuizQuestionActivity.this.startActivity(intent);
            }
        });

        fillData();
    }

    @Override
    public void onDestroy() {
        // A countdown left running would open a question from this finished screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a launch without extras leaves the index at -1 after onCreate; this builds the same
        // fresh session as onCreate's -1 branch.
        if (currentQuestionIdx == -1) {
            // start new quiz session; randomly generate list of (max 10) questions
            questionsIds = retrieveQuestionsList();
            if (questionsIds.length > 0) {
                questionEntryId = questionsIds[0];
            }
            currentQuestionIdx = 0;
            questionsList = convertKeyIdsToString();
            nrOfCorrectAnswers = 0;
            nrOfAnswers = 0;
        }

    }

    // joins the question ids into a comma-separated list
    private String convertKeyIdsToString() {
        // E.g. ids {12, 5, 40} give "12,5,40"; an empty array gives an empty string.
        int len = questionsIds.length;
        String listIds = "";
        for (int i = 0; i < len; i++) {
            listIds += questionsIds[i];
            if (i < len -  1) {
                listIds += ",";
            }
        }
        return listIds;
    }


    private void fillData() {
        // With no question id there is nothing to ask, so the screen is left as laid out.
        if (questionEntryId == -1) {
            return;
        }

        // Must run before retrieveChoicesList, because it sets wordIsVerb, correctAnswerText and
        // questionSrcWord, which the rest of this method uses.
        retrieveCorrectAnswer(questionEntryId);
        Resources resources = getResources();

        // Names the language the answer is expected in, following the swap preference.
        String descLang = (swapActivated) ? "Lingala":"Francais";

        // The total is shown as /10 whatever the number of ids the session holds.
        String questionTxt = getString(R.string.question)+ " " + (currentQuestionIdx + 1) + "/10" + ": "
                + String.format(resources.getString(R.string.how_do_you_say), questionSrcWord,descLang);
        mQuestionTitleText.setText(questionTxt);

        // now, we need to populate the possible answers
        String[] choices = retrieveChoicesList(questionEntryId);

        // Random slot for the correct answer; the other slots take choices in order, so with the
        // correct answer at slot 1, slots 0, 2 and 3 show choices[0], [1] and [2].
        correctAnswerIdx = Utils.randInt(0,3);

        for (int i = 0, k =0; i < 4; i++) {
            if (i == correctAnswerIdx) {
                mResponseText[i].setText(Utils.capitalizeFirst(correctAnswerText));
            } else {
                mResponseText[i].setText(Utils.capitalizeFirst(choices[k]));
                k++;
            }
        }

    }


    // generate the list of IDs for the questions to ask
    private int[] retrieveQuestionsList() {
        // get the questions randomly at the beginning of the quiz
        int[] ret = new int[0];
        String[] projection = new String[]{
                "_id"
        };

        // Restricts the ids to the current dictionary; the sort-order argument carries RANDOM()
        // LIMIT 10, so the ids come back shuffled and capped at ten.
        String selection = "dict_id=" + parentDict_id;
        String limitClause = "RANDOM() LIMIT 10";

        Cursor cursor =
                getContentResolver().query(
                        entriesUri /* URI */,
                        projection /* Projection */,
                        selection /* Selection */,
                        null /* Selection args */,
                        limitClause /* Sort order */);

        if (cursor != null) {
            // Sized to the rows found, so a dictionary of fewer than 10 entries leaves no 0 ids.
            ret = new int[cursor.getCount()];
            if (cursor.moveToFirst()) {
                ret[0]= cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                int nbrTmp = 1;
                while (cursor.moveToNext()) {
                    ret[nbrTmp] = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    nbrTmp += 1;
                    // Stopping at 10 keeps the list to 10 questions at most.
                    if (nbrTmp == 10)
                        break;
                }

            }
            cursor.close();
        }

        return ret;
    }


    // returns the possible, randomly picked, answers for a selected question,
    // excluding the correct word
    private String[] retrieveChoicesList(int entryId) {
        // Four slots are filled when rows allow, but fillData reads only the first three; slots
        // with no row stay null.
        String[] ret = new String[4];

        // The wrong choices come from the same column as the correct answer, and the swap
        // preference decides which column that is.
        String columnName = "meaning";
        if (swapActivated) {
            columnName = "source_word";
        }
        String[] projection = new String[]{
                columnName
        };
        String limitClause = "RANDOM() LIMIT 4";

        // Choices share the verb status of the asked word and exclude the asked entry itself by
        // _id.
        String verbClause = (wordIsVerb) ?  " AND is_verb = 1" :
                " AND is_verb != 1";

        String selection = "dict_id=" + parentDict_id + " AND " +
                "_id != " + entryId +
                verbClause;

        Cursor cursor =
                getContentResolver().query(
                        entriesUri /* URI */,
                        projection /* Projection */,
                        selection /* Selection */,
                        null /* Selection args */,
                        limitClause /* Sort order */);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ret[0]= cursor.getString(cursor.getColumnIndexOrThrow(columnName));
                int nbrTmp = 1;
                while (cursor.moveToNext()) {
                    ret[nbrTmp] = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
                    nbrTmp += 1;
                    if (nbrTmp == 4)
                        break;
                }

            }
            cursor.close();
        }

        return ret;
    }


    private void retrieveCorrectAnswer(int entryId) {
        String[] projection = new String[]{
                "source_word",
                "meaning",
                "is_verb"

        };

        String selection = "dict_id=" + parentDict_id ;

        // Queries the single entry by its own URI, with the dictionary id added as a further
        // filter.
        Uri entryUri = Uri.parse(DictionaryContentProvider.CONTENT_URI_ENTRIES + "/" + entryId);
        Cursor cursor =
                getContentResolver().query(
                        entryUri /* URI */,
                        projection /* Projection */,
                        selection /* Selection */,
                        null /* Selection args */,
                        null /* Sort order */);

        String srcword = "";
        String meaning = "";

        // If no row matches, the static question and answer texts keep the values left by the
        // previous question.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                meaning = cursor.getString(cursor.getColumnIndexOrThrow("meaning"));
                srcword = cursor.getString(cursor.getColumnIndexOrThrow("source_word"));
                int isVerb = cursor.getInt(cursor.getColumnIndexOrThrow("is_verb"));
                // Only ever set to true here; the flag starts false in each new activity instance,
                // one per question.
                if (isVerb > 0) {
                    wordIsVerb = true;
                }

                correctAnswerText = meaning;
                questionSrcWord = srcword;

                // With swap on, the meaning becomes the prompt and the source word the expected
                // answer.
                if (swapActivated) {
                    correctAnswerText = srcword;
                    questionSrcWord = meaning;
                }


            }
            cursor.close();
        }


    }

    /**
     * True as soon as any of the four boxes is checked.
     */
    private boolean isAtLeastOneAnswerSelected() {
        boolean ret = false;
        for (int i=0; i < answerChecks.length; i++) {
            if (answerChecks[i].isChecked()) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private void validateUserAnswer() {
        answerIsCorrect = false;
        // Without a checked box nothing is counted or graded, answerIsCorrect stays false and
        // questionAnswered is unchanged.
        if (!isAtLeastOneAnswerSelected()) {
            AndroidUtils.makeToast(this, R.string.err_select_at_least_one_choice);
            return;
        }

        nrOfAnswers += 1;
        questionAnswered= true;

        // At least one box is checked: any checked box other than the correct one makes it wrong.
        answerIsCorrect = true;
        for (int i = 0; i < answerChecks.length; i++) {
            CheckBox checkBox = answerChecks[i];
            TextView txtView    = mResponseText[i];

            // The correct slot turns green when checked and red when missed, and a wrong slot
            // turns red only when checked. E.g. with the correct answer at slot 2 and boxes 0 and
            // 2 checked, slot 2 is green, slot 0 is red, and the answer is wrong.
            if (i == correctAnswerIdx)    {
                if (checkBox.isChecked()) {
                    txtView.setTextColor (Color.GREEN);
                }
                else {
                    txtView.setTextColor (Color.RED);
                }
                AndroidUtils.refreshView (txtView);
            }
            else if (checkBox.isChecked()) {
                answerIsCorrect = false;
                txtView.setTextColor (Color.RED);
                AndroidUtils.refreshView (txtView);
            }
        }

        if (answerIsCorrect) {
            AndroidUtils.makeToast(this, getString(R.string.great_job) + "!");
            nrOfCorrectAnswers += 1;
        } else {
            AndroidUtils.makeToast(this, R.string.sorry_wrong_answer);
        }

        // Disabling enter stops a second press from counting this question again.
        mEnterButton.setEnabled(false);
        if (currentQuestionIdx < 9) {
            mNextButton.setEnabled(true);
        } else {
            // just finished the last question, so, automatically display the results
            if (nrOfAnswers > 0) {
                // The wrong count is answers minus correct: e.g. 10 answers with 7 correct pass 7
                // and 3 to the results screen, along with the dictionary id for a restart.
                double score = 100.0 * (nrOfCorrectAnswers * 1.0 /nrOfAnswers );
                AndroidUtils.makeToast(this, String.format(getString(R.string.your_score), "" + nrOfAnswers,nrOfCorrectAnswers, score) + "%");

                Intent intent = new Intent(this, QuizResultActivity.class);
                intent.putExtra("com.ixvino.android.lingalabasique/key.quiz.number.correct.answers", nrOfCorrectAnswers);
                intent.putExtra("com.ixvino.android.lingalabasique/key.quiz.number.wrong.answers", nrOfAnswers - nrOfCorrectAnswers);
                intent.putExtra("com.ixvino.android.lingalabasique/key.current.parent.dict.id", parentDict_id);
                startActivity(intent);
                finish();

            }
        }
    }

    /**
     * Maps a right-to-left swipe on the main container to grading and advancing.
     */
    class MyActivitySwipeDetector extends ActivitySwipeDetector {

        public MyActivitySwipeDetector(Activity activity) {
            super(activity);
        }

        @Override
        public void onRightToLeftSwipe() {

            super.onRightToLeftSwipe();
            // An already graded question advances unless it is the last. Otherwise the swipe
            // grades it first and advances only if the answer is correct, so a wrong answer needs
            // a second swipe to move on.
            if (questionAnswered) {
                if (currentQuestionIdx < 9) {
                    openNextQuestion ();
                } else {
                    AndroidUtils.makeToast(activity, R.string.err_last_question);
                }
            }
            else {
               validateUserAnswer ();
               // questionAnswered stays false only when no box was checked, since
               // validateUserAnswer returns early then.
               if (questionAnswered) {
                   if (currentQuestionIdx < 9) {
                       if (answerIsCorrect) openNextQuestion();
                   } else {
                       AndroidUtils.makeToast(activity, R.string.err_last_question);
                   }
               } else {
                   AndroidUtils.makeToast(activity, R.string.err_answer_question);
               }
            }
        }
    }


    /**
     * Same restart as the next button: finishes this instance and starts the current intent with
     * the index advanced and the correct count and id list updated.
     */
    private void openNextQuestion () {
        Intent intent = QuizQuestionActivity.this.getIntent();
        QuizQuestionActivity.this.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        intent.putExtra("com.ixvino.android.lingalabasique/key.quiz.current.question.idx", currentQuestionIdx + 1);
        intent.putExtra("com.ixvino.android.lingalabasique/key.quiz.number.correct.answers", nrOfCorrectAnswers);
        intent.putExtra("com.ixvino.android.lingalabasique/key.quiz.current.questions", questionsList);

        QuizQuestionActivity.this.finish();
        QuizQuestionActivity.this.overridePendingTransition(0, 0);
        QuizQuestionActivity.this.startActivity(intent);
    }

    /**
     * Maps answer slots 0 to 3 to the layout's check box ids; any other index returns -1, which
     * onCreate treats as missing.
     */
    private int getCheckboxIdForIndex (int idx) {
        int idxCheckBox = -1;
        switch (idx) {
            case 0:
                idxCheckBox = R.id.question_checkBox_1;
                break;
            case 1:
                idxCheckBox = R.id.question_checkBox_2;
                break;
            case 2:
                idxCheckBox = R.id.question_checkBox_3;
                break;
            case 3:
                idxCheckBox = R.id.question_checkBox_4;
                break;
        }
        return idxCheckBox;
    }

    /**
     * Text view counterpart of getCheckboxIdForIndex, with the same -1 for unmapped indexes.
     */
    private int getTextviewIdForIndex (int idx) {
        int txtviewRes = -1;

        switch (idx) {
            case 0:
                txtviewRes = R.id.question_answerText_1;
                break;
            case 1:
                txtviewRes = R.id.question_answerText_2;
                break;
            case 2:
                txtviewRes = R.id.question_answerText_3;
                break;
            case 3:
                txtviewRes = R.id.question_answerText_4;
                break;
        }

        return txtviewRes;
    }
}
