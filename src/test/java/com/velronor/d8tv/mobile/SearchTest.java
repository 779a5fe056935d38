/*
 * Robolectric tests of the search screen, reached as a user reaches it through the main screen's
 * search button, against the local server started by TestSupport. setUp builds SearchAct from the
 * intent that MainAct fired and keeps its keyword field, flipper and two lists for the tests. Each
 * test changes the field, clicks or sends an IME search action, then pumps the main looper until
 * the count row of the results shows the expected total. The asserts tie flipper child 0 to the
 * starting panel, 1 to results, and 2 to the search history shown when the field is emptied.
 */
package com.velronor.d8tv.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velronor.d8tv.mobile.bean.MediaInfo;
import com.velronor.d8tv.mobile.ui.DetailPlayAct;
import com.velronor.d8tv.mobile.ui.MainAct;
import com.velronor.d8tv.mobile.ui.SearchAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 搜索 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Views of the activity built in setUp, shared by both tests and by the row helpers below.
	 */
	private SearchAct act;
	private EditText etKeyWord;
	private ViewFlipper vfBox;
	private ListView lvResult, lvHistory;

	@Before
	public void setUp() throws Exception {
		// Idempotent within one class loader, so every test can call it before touching the UI.
		TestSupport.startServer();
		// 从主界面的搜索按钮进入
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		main.findViewById(R.id.btnSearch).performClick();
		// The next intent MainAct queued; building SearchAct from it keeps any extras MainAct
		// attached.
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchAct.class.getName(), it.getComponent().getClassName());
		act = Robolectric.buildActivity(SearchAct.class, it).setup().get();
		etKeyWord = act.findViewById(R.id.etKeyWord);
		vfBox = act.findViewById(R.id.vfBox);
		lvResult = act.findViewById(R.id.lvSerachResult);
		lvHistory = act.findViewById(R.id.lvSerachHistory);
	}

	/** 热词、搜索(按钮与键盘)、结果开播放器、记录与热词再搜、清空记录 */
	@Test
	public void searchFromHotWordsHistoryAndResults() {
		AdapterView<?> gv = act.findViewById(R.id.gvHotKeyWord);
		// Hot words arrive by request, so the grid stays empty until the looper has delivered the
		// answer.
		TestSupport.waitUntil(() -> gv.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("英雄联盟", "总决赛", "DOTA2", "进击的巨人", "海贼王", "寄生兽"), rows(gv, 0, R.id.tvKeyWord));

		etKeyWord.setText("总决赛");
		act.findViewById(R.id.btnDoSearch).performClick();
		// The flipper switches to results at the click, before the answer arrives; waitResult then
		// waits for the count.
		assertEquals(1, vfBox.getDisplayedChild());
		waitResult("共找到2条结果");
		// Rows start at 1 because result row 0 is the count row that waitResult reads.
		assertEquals(Arrays.asList("S4总决赛 三星白vs皇族 第一局", "S4总决赛 三星白vs皇族 第二局"), rows(lvResult, 1, android.R.id.text1));
		// Position 1 is the first video; its MediaInfo is passed to DetailPlayAct under
		// "extra_media".
		clickRow(lvResult, 1);
		Intent play = shadowOf(act).getNextStartedActivity();
		assertEquals(DetailPlayAct.class.getName(), play.getComponent().getClassName());
		assertEquals("v101", ((MediaInfo) play.getSerializableExtra("extra_media")).pid);

		etKeyWord.setText("DOTA");
		// The keyboard's search action runs the same search as the button.
		etKeyWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitResult("共找到2条结果");

		// 输入时显示搜索记录,新的在前
		etKeyWord.setText("");
		// Clearing the field shows the history panel, newest first: DOTA was searched after 总决赛.
		assertEquals(2, vfBox.getDisplayedChild());
		assertEquals(Arrays.asList("DOTA", "总决赛"), rows(lvHistory, 1, android.R.id.text1));
		// History row 0 is not a keyword, so position 2 is 总决赛; clicking it fills the field and
		// searches again.
		clickRow(lvHistory, 2);
		assertEquals("总决赛", etKeyWord.getText().toString());
		waitResult("共找到2条结果");

		// Position 4 of the hot-word list asserted above is 海贼王.
		clickRow(gv, 4);
		assertEquals("海贼王", etKeyWord.getText().toString());
		waitResult("共找到1条结果");

		etKeyWord.setText("");
		// 总决赛, searched again from history, moved ahead of DOTA without a second entry, and 海贼王
		// went in front of both.
		assertEquals(Arrays.asList("海贼王", "总决赛", "DOTA"), rows(lvHistory, 1, android.R.id.text1));
		// History row 0 clears the history; afterwards only that row is left, hence a count of 1.
		lvHistory.getAdapter().getView(0, null, lvHistory).performClick();
		assertEquals(1, lvHistory.getAdapter().getCount());
	}

	/** 空关键字、无结果、同一关键字搜两次只记一条 */
	@Test
	public void emptyKeywordNoResultAndRepeatedKeyword() {
		// With an empty field the search is refused by a toast and the flipper stays on child 0.
		act.findViewById(R.id.btnDoSearch).performClick();
		assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, vfBox.getDisplayedChild());

		etKeyWord.setText("没有这个节目");
		act.findViewById(R.id.btnDoSearch).performClick();
		waitResult("共找到0条结果");
		// Zero matches still leave the count row, so the adapter holds exactly one row.
		assertEquals(1, lvResult.getAdapter().getCount());

		etKeyWord.setText("寄生兽");
		act.findViewById(R.id.btnDoSearch).performClick();
		waitResult("共找到3条结果");
		// Searching the same keyword a second time must not add a history entry, as the list
		// checked below shows.
		etKeyWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitResult("共找到3条结果");
		etKeyWord.setText("");
		assertEquals(Arrays.asList("寄生兽", "没有这个节目"), rows(lvHistory, 1, android.R.id.text1));
	}

	/**
	 * Builds row 0's view once and polls its count text until it equals count, failing after
	 * TestSupport's 10 s limit; then checks the results panel is still the one shown.
	 */
	private void waitResult(String count) {
		TextView tv = lvResult.getAdapter().getView(0, null, lvResult).findViewById(R.id.tvSearchResultCount);
		TestSupport.waitUntil(() -> count.equals(tv.getText().toString()));
		assertEquals(1, vfBox.getDisplayedChild());
	}

	/**
	 * Builds a fresh view for each position from `from` to the end (no recycled view) and collects
	 * the text of the given TextView id.
	 */
	private static List<String> rows(AdapterView<?> list, int from, int id) {
		List<String> l = new ArrayList<String>();
		for (int i = from; i < list.getAdapter().getCount(); i++) {
			l.add(TestSupport.text(list.getAdapter().getView(i, null, list), id));
		}
		return l;
	}

	private static void clickRow(AdapterView<?> list, int position) {
		// performItemClick returns true only when an item click listener is set, so the assert
		// also fails if clicks are unhandled; the position doubles as the id.
		assertTrue(list.performItemClick(null, position, position));
	}
}
