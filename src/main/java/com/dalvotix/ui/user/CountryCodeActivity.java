/*
 * Shows the nationalities loaded by NationalityManager in a filterable list with a side letter
 * index. Picking one stores it in NationalityManager and closes the activity. The index letters
 * come from the adapter's section letters, sorted with "#" last. Touching a letter jumps to the
 * first filtered item whose name starts with it. Scrolling highlights the letter of the top row
 * and hides the index when every row already fits on screen.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.Nationalitie;
import com.dalvotix.bean.Singer;
import com.dalvotix.session.NationalityManager;
import com.dalvotix.utils.KeyboardUtils;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.EditTextWithDel;
import com.dalvotix.view.fancyindexer.ui.FancyIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CountryCodeActivity extends BaseActivity {

    private ListView listView;
    private CustomActionBar actionBar;
    private EditTextWithDel searchBox;
    private CountryCodeAdapter adapter;
    private FancyIndexer indexer;

    /**
     * Orders singers by abbreviation, using the same letter rule as the index.
     */
    Comparator<Singer> singerComparator = new Comparator<Singer>() {
        @Override
        public int compare(Singer lhs, Singer rhs) {
            return compareSingers(lhs, rhs);
        }

        public int compareSingers(Singer singer1, Singer singer2) {
            String abbreviation1 = singer1.getAbbreviation();
            String abbreviation2 = singer2.getAbbreviation();
            return compareLetters(abbreviation1, abbreviation2);
        }
    };

    /**
     * Used by updateIndexer to sort the section letters.
     */
    Comparator<String> stringComparator = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            return compareStrings(lhs, rhs);
        }

        public int compareStrings(String letter1, String letter2) {
            return compareLetters(letter1, letter2);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.listview);
        actionBar = (CustomActionBar) findViewById(R.id.actionBar);
        searchBox = (EditTextWithDel) findViewById(R.id.id_search);
        indexer = (FancyIndexer) findViewById(R.id.bar);

        indexer.setOnTouchLetterChangedListener(new FancyIndexer.OnTouchLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                // Scans the filtered items in order and selects the first one whose name's first
                // character, taken as a string, equals the touched letter. If nothing matches, the
                // list does not scroll.
                if (adapter.getFilteredItems() == null) return;
                for (int i = 0; i < adapter.getFilteredItems().size(); i++) {
                    Nationalitie nationality = adapter.getFilteredItems().get(i);
                    if (TextUtils.equals("" + nationality.getName().charAt(0), s)) {
                        listView.setSelection(i);
                        return;
                    }
                }
            }
        });

        adapter = new CountryCodeAdapter(this);
        adapter.setOnItemClickListener(new CountryCodeAdapter.OnCountrySelectedListener() {

            @Override
            public void onNationalitySelected(Nationalitie nationalitie) {
                // The choice goes into the shared manager, not into an activity result.
                NationalityManager.getInstance().setSelected(nationalitie);
                finish();
            }
        });
        listView.setAdapter(adapter);

        // The indexer is rebuilt only after items are added. onError does nothing, so a failed
        // load leaves the list and index empty.
        NationalityManager.getInstance().fetchNationalities(new NationalityManager.NationalitiesListener() {

            @Override
            public void onLoaded(ArrayList<Nationalitie> countryCodeInfos) {
                adapter.addItems(countryCodeInfos);
                adapter.notifyDataSetChanged();
                updateIndexer();
            }

            @Override
            public void onError() {

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A fling hides the keyboard so the search box does not cover the list.
                if (scrollState == SCROLL_STATE_FLING) {
                    View focusedView = CountryCodeActivity.this.getCurrentFocus();
                    KeyboardUtils.hideKeyboard(focusedView, CountryCodeActivity.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapter.getFilteredItems() == null || adapter.getFilteredItems().size() < 1) {
                    return;
                }

                // firstVisibleItem is used as a position in the filtered items, so the highlighted
                // letter follows what the filter currently shows.
                String name = adapter.getFilteredItems().get(firstVisibleItem).getName();
                indexer.setSelectedIndex(indexer.indexOfLetter(name));
                // The index appears only when some rows are off screen.
                if (visibleItemCount < totalItemCount) {
                    indexer.setVisibility(View.VISIBLE);
                } else {
                    indexer.setVisibility(View.GONE);
                }
            }
        });

        bindActionBar();
        bindSearch();
    }

    private void bindSearch() {
        searchBox.setEditTextListener(new EditTextWithDel.EditTextListener() {

            @Override
            public void onValid(boolean fromUser) {
                // Each valid edit filters again with the search box's full current text.
                adapter.filter(searchBox.getValue());

            }

            @Override
            public void onInvalid(boolean fromUser) {

            }
        });
    }

    private void bindActionBar() {

        actionBar.setActionbarClickedListener(new CustomActionBar.OnActionbarClickedListener() {
            @Override
            public void onActionbarClicked() {
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_country_code;
    }

    // "#" sorts after every letter
    private int compareLetters(String letter1, String letter2) {

        // "#" sorts after every other value. For example, ("#", "A") gives 1, ("A", "#") gives -1
        // and ("#", "#") gives 0. All other pairs use String.compareTo, which is case-sensitive,
        // so "B" sorts before "a".
        if (letter1.equals("#") || letter2.equals("#")) {
            if (letter1.equals(letter2))
                return 0;
            return letter1.equals("#") ? 1 : -1;
        }

        return letter1.compareTo(letter2);
    }

    private void updateIndexer() {
        ArrayList<String> sectionLetters = adapter.getSectionLetters();
        // A null letter list clears the indexer.
        if (sectionLetters != null) {

            Collections.sort(sectionLetters, stringComparator);

            indexer.setLetters(sectionLetters.toArray(new String[sectionLetters.size()]));
        } else {
            indexer.setLetters(null);
        }
    }
}
