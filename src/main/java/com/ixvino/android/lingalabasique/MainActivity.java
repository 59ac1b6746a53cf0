/*
 * Lists the entries of dictionary 1 sorted by word, from a cursor queried once in onCreate, with
 * each row showing the word and its meaning. A tap sends the dictionary id and the row's _id to
 * the details screen. The quiz button sends the entries URI, the dictionary id and a question
 * index of -1.
 */
package com.ixvino.android.lingalabasique;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixvino.android.lingalabasique.contentprovider.DictionaryContentProvider;

/**
 * The app's start: lists the default dictionary's entries; a tap opens one, the quiz button
 * starts a quiz.
 */
public class MainActivity extends SubPageBaseDrawerMenuActivity {

    /**
     * Dictionary 1 is the one the database helper creates on a fresh install, as the provider test
     * checks.
     */
    private static final long DEFAULT_DICT_ID = 1;

    public MainActivity() {
        super(R.layout.main_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // _id must be in the projection: SimpleCursorAdapter requires it and passes it as the id
        // argument of onItemClick.
        Cursor cursor = getContentResolver().query(DictionaryContentProvider.CONTENT_URI_ENTRIES,
                new String[] {"_id", "source_word", "meaning"}, "dict_id=?",
                new String[] {"" + DEFAULT_DICT_ID}, "source_word");
        ListView list = findViewById(R.id.entries_list);
        // With flags 0 the adapter registers no content observer, so the list keeps the rows as
        // they were in onCreate.
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[] {"source_word", "meaning"}, new int[] {android.R.id.text1, android.R.id.text2}, 0));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, EntryDetailsActivity.class);
                intent.putExtra(EntryDetailsFragment.KEY_DICT_ID, DEFAULT_DICT_ID);
                intent.putExtra(EntryDetailsFragment.KEY_ENTRY_ID, id);
                startActivity(intent);
            }
        });

        findViewById(R.id.main_quiz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, QuizQuestionActivity.class);
                intent.putExtra("vnd.android.cursor.item/entry", Uri.parse(DictionaryContentProvider.CONTENT_URI_ENTRIES + "/"));
                intent.putExtra(EntryDetailsFragment.KEY_DICT_ID, DEFAULT_DICT_ID);
                // Index -1 starts a new quiz; QuizTest expects the intent after the first question
                // to carry 1.
                intent.putExtra("com.ixvino.android.lingalabasique/key.quiz.current.question.idx", -1);
                startActivity(intent);
            }
        });
    }
}
