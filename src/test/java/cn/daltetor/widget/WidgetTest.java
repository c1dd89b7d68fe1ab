/*
 * Tests the paging adapter and the pull list, with this class acting as both listener types: each
 * callback logs a line in calls, and the page callbacks grow data to stand for rows read from
 * storage. The paging tests use pages of two rows over at most five rows. The list tests put a
 * two-string adapter in an XListView, replay down, move and up touch events, and then read the
 * header's height and hint.
 */
package cn.daltetor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.daltetor.sportspone.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest implements LightPageAdapter.LightPageListener, XListView.IXListViewListener {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	final List<String> calls = new ArrayList<String>();
	/**
	 * Number of rows each add callback reads and returns; the test sets it before each older-style
	 * page step.
	 */
	int rowsRead;

	@Override
	public int add(List<? extends Map<String, ?>> list, int pageindex, int pagesize) {
		calls.add("add " + pageindex + "," + pagesize);
		rows(rowsRead);
		return rowsRead;
	}

	@Override
	public int gotoPage(List<? extends Map<String, ?>> list, int start, int pagesize) {
		calls.add("goto " + start + "," + pagesize);
		// From two rows, a start of 2 adds min(4, 5) - 2 = 2 rows and returns (4 + 1) / 2 = 2
		// pages; a start of 4 adds 1 row and returns 3.
		rows(Math.min(start + pagesize, 5) - data.size()); // five rows: the last page holds one
		return (data.size() + pagesize - 1) / pagesize;
	}

	@Override
	public void onRefresh() {
		calls.add("refresh");
	}

	@Override
	public void onLoadMore() {
		calls.add("more");
	}

	void rows(int count) {
		for (int i = 0; i < count; i++) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			// Names count from zero over the whole list, so the view of the second page's first
			// item reads row2.
			row.put("name", "row" + data.size());
			data.add(row);
		}
	}

	LightPageAdapter adapter(int rows) {
		rows(rows);
		LightPageAdapter adapter = new LightPageAdapter(activity, data, R.layout.device_item,
				new String[] {"name"}, new int[] {R.id.name});
		adapter.setPageSize(3, 2);
		adapter.setPageListener(this);
		return adapter;
	}

	@Test
	public void pagesLoadWhatTheyShow() {
		LightPageAdapter adapter = adapter(2);
		assertEquals(2, adapter.getCount());
		// Moving on calls gotoPage for the rows from index 2, and the adapter's item 0 is then
		// data.get(2).
		assertEquals(2, adapter.goNextPage());
		assertEquals("[goto 2,2]", calls.toString());
		assertSame(data.get(2), adapter.getItem(0));
		assertEquals("row2", ((TextView) adapter.getView(0, null, null).findViewById(R.id.name)).getText().toString());
		assertEquals(3, adapter.goNextPage());
		assertEquals(1, adapter.getCount());
		assertEquals(-1, adapter.goNextPage());
		assertEquals(3, adapter.goPrevPage());
		assertEquals(2, adapter.getCount());
		assertSame(data.get(2), adapter.getItem(0));
		assertEquals(3, adapter.goPage(1));
		assertEquals(1, adapter.goPrevPage());
		assertEquals(null, adapter.getItem(-1));
	}

	@Test
	public void olderAddAPageCalls() {
		LightPageAdapter adapter = adapter(2);
		assertEquals(-1, adapter.goPrevPageOld());
		rowsRead = 1; // short read before the last page
		assertEquals(-3, adapter.goNextPageOld());
		assertEquals(-2, adapter.goNextPageOld()); // the data now ends inside a page
		// Removing the third row puts the data back on a page boundary, so a full read of 2 rows
		// is accepted again.
		data.remove(2);
		rowsRead = 2;
		assertEquals(2, adapter.goNextPageOld());
		rowsRead = 1; // a short last page is accepted
		assertEquals(1, adapter.goNextPageOld());
		assertEquals(1, adapter.getCount());
		assertEquals(-1, adapter.goNextPageOld());
		assertEquals(2, adapter.goPrevPageOld());
		assertEquals(2, adapter.getCount());
	}

	XListView list;
	View header;

	XListView list(boolean refresh, boolean direct) {
		list = new XListView(activity, Robolectric.buildAttributeSet().build());
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
		list.setPullRefreshEnable(refresh);
		list.setDirectRefresh(direct);
		list.setXListViewListener(this);
		list.setOnItemClickListener((parent, view, position, id) -> calls.add("click " + position));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		// Position 0 of the list's adapter is the pull header, which is why getCount is 3 for the
		// two strings.
		header = list.getAdapter().getView(0, null, list);
		return list;
	}

	void drag(float from, float to) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, to, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, to, 0));
		// Idling the main looper for a second runs what the list posted after the release, so the
		// header's height and hint are read once settled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	int headerHeight() {
		return header.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
	}

	String hint() {
		return ((TextView) header.findViewById(R.id.xlistview_header_hint_textview)).getText().toString();
	}

	@Test
	public void pullDownRefreshes() {
		list(false, true);
		assertEquals(3, list.getCount());
		// With pull refresh off, a 400-pixel pull calls nothing and leaves the header closed.
		drag(0, 400);
		assertEquals("[]", calls.toString());
		assertEquals(0, headerHeight());

		list(true, true);
		// The tap at y 10 lands on position 1, the first string, because the header above it has
		// zero height.
		drag(10, 10); // a tap picks the row under the finger
		assertEquals("[click 1]", calls.toString());
		calls.clear();
		drag(10, 20); // a pull that starts on a row does not
		assertEquals("[]", calls.toString());
		assertEquals(0, headerHeight());
		// With direct refresh, the pull calls onRefresh at once and the header is closed again.
		drag(0, 400);
		assertEquals("[refresh]", calls.toString());
		assertEquals(0, headerHeight());

		list(true, false);
		drag(0, 400);
		assertEquals("Loading…", hint());
		// calls still holds the earlier refresh, so 2 means this pull called onRefresh once more
		// while the header stays open with the loading hint.
		assertEquals(2, calls.size());
		list.stopRefresh();
		assertEquals(0, headerHeight());
		assertEquals("Pull down to refresh", hint());
	}

	@Test
	public void pullUpLoadsMoreWhenOn() {
		list(false, true);
		drag(400, 0);
		assertEquals("[]", calls.toString());
		list.setPullLoadEnable(true);
		drag(400, 0);
		assertEquals("[more]", calls.toString());
	}
}
