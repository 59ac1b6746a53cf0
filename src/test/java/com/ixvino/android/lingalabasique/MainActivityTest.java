/*
 * Robolectric test of the launcher. The list must hold all 16 imported entries in non-decreasing
 * word order, a row tap must open that entry's details, and the quiz button must open the first
 * question. Each started intent is read from the launcher's shadow, then built into a real
 * activity to check its first screen.
 */
package com.ixvino.android.lingalabasique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startProcess() {
        TestHost.startProcess();
    }

    @Test
    public void launcherListsTheWordsAndOpensAnEntryOrTheQuiz() {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = launcher.findViewById(R.id.entries_list);
        ListAdapter adapter = list.getAdapter();
        // Like the provider test's count, 16 includes the repeated words, because the list shows
        // every entry of dictionary 1.
        assertEquals(16, adapter.getCount());
        String previous = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            String word = ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
            String meaning = ((TextView) row.findViewById(android.R.id.text2)).getText().toString();
            System.out.println("launcher lists: " + word + " - " + meaning);
            // Both compareTo and SQLite's default sort compare character codes, so the query's
            // sort by source_word passes this check.
            assertTrue(previous.compareTo(word) <= 0);
            previous = word;
        }

        // Row 7 in sorted order is a Malamu entry, and its adapter id is the _id the intent
        // carries.
        list.performItemClick(null, 7, adapter.getItemId(7));
        Intent open = shadowOf(launcher).getNextStartedActivity();
        assertEquals(EntryDetailsActivity.class.getName(), open.getComponent().getClassName());
        Activity details = Robolectric.buildActivity(EntryDetailsActivity.class, open).setup().get();
        assertEquals("Malamu", QuizTest.text(details, R.id.entry_view_word));

        launcher.findViewById(R.id.main_quiz).performClick();
        Intent quiz = shadowOf(launcher).getNextStartedActivity();
        Activity question = Robolectric.buildActivity(QuizQuestionActivity.class, quiz).setup().get();
        // "Question 1/10" shows that the launcher's index of -1 starts a new quiz.
        assertTrue(QuizTest.text(question, R.id.question_view_question).startsWith("Question 1/10: "));
    }
}
