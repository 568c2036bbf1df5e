/*
 * Shows a search box prefilled with text passed in through the intent, above a list of stored
 * search history read from LocalStroage and shown by SearchAdapter with a header and a footer
 * view. Typing switches the finish button between cancel and search and shows or hides the delete
 * button, and searchBool carries that state into onClick. Submitting a query or tapping a history
 * entry opens SearchItemActivity, moves that entry to the front of the adapter's list, saves the
 * list back to LocalStroage and closes this screen. Long-pressing an entry, or the delete-all
 * action, asks for confirmation before removing entries and saving.
 */
package com.selmerix.cmarket.activity.home;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.home.nextlevel.SearchItemActivity;
import com.selmerix.cmarket.adapter.mine.SearchAdapter;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.bean.SearchHistory;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.VectorBarTools;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Extra key under which getIntent stores the initial query and onCreate reads it back.
	 */
	private static final String KEY = "Search";

	/**
	 * Callers should pass a non-null message, because initView calls length() on it.
	 */
	public static Intent getIntent(Context context, String message)
	{
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra(KEY, message);
		return intent;
	}

	private String message;
	private ImageView mDelete;
	private TextView mFinish;
	/**
	 * True when the trimmed input is non-empty; it is set only in afterTextChanged and read in
	 * onClick to choose between searching and simply closing.
	 */
	private boolean searchBool = false;
	private EditText mSearch;//搜索框
	private RecyclerView mRvHistory;//历史记录
	private SearchAdapter adapter;
	private ArrayList<SearchHistory> listHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The inflated root is kept so that initView can hand it to VectorBarTools along with the
		// activity.
		final View view = LayoutInflater.from(this).inflate(R.layout.activity_search, null);
		setContentView(view);
		Intent intent = getIntent();
		if (intent != null)
		{
			message = intent.getStringExtra(KEY);
		}
		initView(view);
	}

	private void initView(View view)
	{
		VectorBarTools.setToolStatusBarColor(this, view, R.color.color_white, true);
		VectorBarTools.MIUISetStatusBarLightMode(this, true);
		VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);
		mSearch = findViewById(R.id.search);
		mSearch.setText(message);
		mSearch.setSelection(message.length());
		mDelete = findViewById(R.id.delete);
		// The text watcher is added only after setText, so this initial state is set by hand here,
		// and searchBool stays false until the user edits the text.
		if (message.length() > 0)
		{
			mDelete.setVisibility(View.VISIBLE);
		} else
		{
			mDelete.setVisibility(View.GONE);
		}
		mFinish = findViewById(R.id.finish);
		mRvHistory = findViewById(R.id.rvHistory);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		mRvHistory.setLayoutManager(manager);
		//获取历史记录
		listHistory = LocalStroage.getLocalSearchHistory(this);
		// Falls back to an empty list when nothing is stored, so the adapter is given a non-null
		// history list.
		if (listHistory == null) listHistory = new ArrayList<>();
		adapter = new SearchAdapter(listHistory, getList(), new SearchAdapter.SearchOnClickListener()
		{
			@Override
			public void onSearchClick(View v, final int position)
			{
				Intent intent = SearchItemActivity.getIntent(SearchActivity.this, adapter.getListSearch().get(position).getMessages(), -1);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					// Runs a shared-element transition from the tapped view under the name
					// "shareSearch"; if building or starting it throws, the activity is started
					// without the animation.
					try
					{
						startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(SearchActivity.this, v, "shareSearch").toBundle());
					} catch (Exception e)
					{
						startActivity(intent);
					}
				} else
				{
					startActivity(intent);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					finishAfterTransition();
				} else
				{
					finish();
				}
				// Moves the entry to the front: with [A, B, C] and position 2, C is removed and
				// reinserted at index 0, giving [C, A, B], which is then saved. This still runs
				// after the finish request, since finishing does not stop this method.
				ArrayList<SearchHistory> lists = adapter.getListSearch();
				SearchHistory hi = lists.get(position);
				lists.remove(position);
				lists.add(0, hi);
				adapter.notifyDataSetChanged();
				LocalStroage.setLocalSearchHistory(SearchActivity.this, lists);
			}

			@Override
			public void onLongSearchClick(View v, final int position)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
				builder.setCancelable(true);
				builder.setMessage("确定删除该条记录？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ArrayList<SearchHistory> lists = adapter.getListSearch();
						// Removes by the index captured at long-press time, then saves at once so
						// the deletion is kept in storage.
						lists.remove(position);
						adapter.notifyDataSetChanged();
						LocalStroage.setLocalSearchHistory(SearchActivity.this, lists);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			}

			@Override
			public void deleteAll()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
				builder.setMessage("确定删除所有历史记录吗？");
				builder.setCancelable(true);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ArrayList<SearchHistory> lists = adapter.getListSearch();
						if (lists != null)
						{
							// Clears listHistory, the list given to the adapter as its first
							// argument, then saves the list returned by getListSearch.
							listHistory.clear();
							adapter.notifyDataSetChanged();
							LocalStroage.setLocalSearchHistory(SearchActivity.this, lists);
						}
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		});
		mRvHistory.setAdapter(adapter);
		// Inflated with the RecyclerView as parent for layout params but not attached, so the
		// adapter decides where the views are placed.
		View viewHeader = LayoutInflater.from(this).inflate(R.layout.item_hot_flow, mRvHistory, false);
		adapter.setHeaderView(viewHeader);
		View viewFooter = LayoutInflater.from(this).inflate(R.layout.item_seafooter, mRvHistory, false);
		adapter.setFooterView(viewFooter);
		mSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The text is trimmed, so input of only spaces counts as empty: finish shows
				// cancel and the delete button hides.
				String searchMessages = mSearch.getText().toString().trim();
				if (TextUtils.isEmpty(searchMessages))
				{
					mFinish.setText("取消");
					searchBool = false;
				} else
				{
					mFinish.setText("搜索");
					searchBool = true;
				}
				if (searchMessages.length() > 0)
				{
					mDelete.setVisibility(View.VISIBLE);
				} else
				{
					mDelete.setVisibility(View.GONE);
				}
			}
		});
		mDelete.setOnClickListener(this);
		mFinish.setOnClickListener(this);
	}

	/**
	 * Builds eight fixed SearchHistory entries that are passed to the adapter as its second list;
	 * nothing here stores them.
	 */
	private ArrayList<SearchHistory> getList()
	{
		ArrayList<SearchHistory> lists = new ArrayList<>();
		SearchHistory hi = new SearchHistory();
		hi.setMessages("张三阿萨德");
		lists.add(hi);
		SearchHistory h2 = new SearchHistory();
		h2.setMessages("李四");
		lists.add(h2);
		SearchHistory h3 = new SearchHistory();
		h3.setMessages("王五爱仕达大所");
		lists.add(h3);
		SearchHistory h4 = new SearchHistory();
		h4.setMessages("赵六是");
		lists.add(h4);
		SearchHistory h5 = new SearchHistory();
		h5.setMessages("田七大声道");
		lists.add(h5);
		SearchHistory h6 = new SearchHistory();
		h6.setMessages("孙八阿萨德");
		lists.add(h6);
		SearchHistory h7 = new SearchHistory();
		h7.setMessages("老九收到");
		lists.add(h7);
		SearchHistory h8 = new SearchHistory();
		h8.setMessages("妖十");
		lists.add(h8);
		return lists;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			//删除
			case R.id.delete:
				// Setting empty text fires afterTextChanged, which hides this button and turns
				// finish back into cancel.
				mSearch.setText("");
				break;
			//取消 搜索
			case R.id.finish:
				// When searchBool is false, the button only closes the screen.
				if (searchBool)
				{
					String message = mSearch.getText().toString().trim();
					Intent intent = SearchItemActivity.getIntent(SearchActivity.this, message, -1);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						try
						{
							startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(SearchActivity.this, v, "shareSearch").toBundle());
						} catch (Exception e)
						{
							startActivity(intent);
						}
					} else
					{
						startActivity(intent);
					}
					//记录历史
					ArrayList<SearchHistory> lists = adapter.getListSearch();
					SearchHistory hi = new SearchHistory();
					hi.setMessages(message);
					// Relies on how SearchHistory defines equals; if it compares the text,
					// searching A again with [B, A] removes the old A and gives [A, B] instead of
					// a duplicate.
					if (lists.indexOf(hi) != -1)
					{
						lists.remove(hi);
					}
					lists.add(0, hi);
					adapter.notifyDataSetChanged();
					LocalStroage.setLocalSearchHistory(SearchActivity.this, lists);
				}
				// finishAfterTransition lets a shared-element return animation run on Lollipop and
				// later; older versions just finish.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					finishAfterTransition();
				} else
				{
					finish();
				}
				break;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
