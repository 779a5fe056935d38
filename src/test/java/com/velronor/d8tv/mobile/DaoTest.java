/*
 * Robolectric tests of the SQLite DAOs on the application context. PlayHistoryDao and
 * SearchHistoryDao cover insert, ordered and limited queries, deletes and counts.
 * CommentSupportHistoryDao covers a text key written without a generated id. In the queryList
 * calls here, the sixth argument is the order and the seventh the limit.
 */
package com.velronor.d8tv.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velronor.d8tv.mobile.bean.db.CommentSupportHistory;
import com.velronor.d8tv.mobile.bean.db.PlayHistory;
import com.velronor.d8tv.mobile.bean.db.SearchHistory;
import com.velronor.d8tv.mobile.db.dao.CommentSupportHistoryDao;
import com.velronor.d8tv.mobile.db.dao.PlayHistoryDao;
import com.velronor.d8tv.mobile.db.dao.SearchHistoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 本地数据库的DAO(db/dao) */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	/** INTEGER主键由SQLite生成;按主键、按条件删除;计数;排序与条数限制 */
	@Test
	public void integerIdLeftToSqliteDeleteCountOrderLimit() {
		PlayHistoryDao dao = new PlayHistoryDao(RuntimeEnvironment.getApplication());
		for (String pid : new String[] { "v1", "v2", "v3", "v4" }) {
			PlayHistory ph = new PlayHistory();
			// The preset id is ignored: the ids come back as 1 to 4, showing insert leaves the
			// INTEGER key to SQLite.
			ph.id = 99;
			ph.pid = pid;
			ph.title = "标题" + pid;
			// Adds the digit's char code, so v1 gets 1000 + '1'; the assertion below computes it
			// the same way.
			ph.playTime = 1000L + pid.charAt(1);
			dao.insert(ph);
		}
		List<PlayHistory> all = dao.queryList(null, null, null, null, null, "id", null);
		assertEquals(Arrays.asList(1, 2, 3, 4), ids(all));
		assertEquals("标题v1", all.get(0).title);
		assertEquals(Long.valueOf(1000L + '1'), all.get(0).playTime);

		// Deletes the second row (v2) by primary key; the return value is the number of rows
		// affected.
		assertEquals(1, dao.delete(all.get(1).id));
		assertEquals(1, dao.delete(" pid = ?", new String[] { "v3" }));
		// A second delete of the same row affects 0 rows.
		assertEquals(0, dao.delete(" pid = ?", new String[] { "v3" }));
		// With v2 and v3 gone, v1 and v4 remain.
		assertEquals(2, dao.queryCount(null, null));
		assertEquals(1, dao.queryCount("pid = ?", new String[] { "v4" }));

		SearchHistoryDao sdao = new SearchHistoryDao(RuntimeEnvironment.getApplication());
		for (String k : new String[] { "海贼王", "DOTA2", "英雄联盟" }) {
			SearchHistory sh = new SearchHistory();
			sh.keyword = k;
			// nanoTime increases across inserts, so under desc the last keyword comes first and
			// the limit of 2 drops the first one.
			sh.searchTime = System.nanoTime();
			sdao.insert(sh);
		}
		List<SearchHistory> top2 = sdao.queryList(null, null, null, null, null, "searchTime desc", "2");
		assertEquals("英雄联盟", top2.get(0).keyword);
		assertEquals("DOTA2", top2.get(1).keyword);
		assertEquals(2, top2.size());
		// deleteAll returns the number of rows removed, here all 3.
		assertEquals(3, sdao.deleteAll());
		assertEquals(0, sdao.queryCount(null, null));
	}

	/** 文本主键(评论id)由insert(entity, false)写入,重复的主键不再写入 */
	@Test
	public void textIdWrittenByInsertWithoutGeneratedId() {
		CommentSupportHistoryDao dao = new CommentSupportHistoryDao(RuntimeEnvironment.getApplication());
		CommentSupportHistory csh = new CommentSupportHistory();
		csh.commentId = "1001";
		// With false the given commentId becomes the key; -1 would mean the insert failed.
		assertTrue(dao.insert(csh, false) != -1);
		assertTrue(dao.isExist("select * from t_comment_s_h where  commentId = ? ", new String[] { "1001" }));
		assertFalse(dao.isExist("select * from t_comment_s_h where  commentId = ? ", new String[] { "1002" }));
		assertEquals("1001", dao.queryList(null, null, null, null, null, null, null).get(0).commentId);
		// Inserting the same key again returns -1 and leaves a single row.
		assertEquals(-1, dao.insert(csh, false));
		assertEquals(1, dao.queryCount(null, null));
	}

	private static List<Integer> ids(List<PlayHistory> l) {
		List<Integer> r = new ArrayList<Integer>();
		for (PlayHistory ph : l) r.add(ph.id);
		return r;
	}
}
