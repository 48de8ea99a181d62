/*
 * Lists records fetched page by page from a server into a ListView and lets the user open, delete,
 * configure or share each one. The getdataLokasi task sends a search term, an offset and a page
 * size. Its onPostExecute advances HALAMAN and passes the JSON array to updatefolder, which
 * appends rows to the static DATALOKASI that kontenAdapter renders. Stopping the scroll at the
 * list end, swiping to refresh, and updatedata all start loads, with BUKAHALAMAN and AKHIRHALAMAN
 * controlling whether another page is requested. A session error goes to Reqlogin, and loginsukses
 * repeats the failed request using the tag it was given.
 */
package com.syvavex.syvavex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvavex.pendukung.Btlistener;
import com.syvavex.pendukung.Config;
import com.syvavex.pendukung.Loginstatus;
import com.syvavex.pendukung.Reqlogin;
import com.syvavex.pendukung.Tools;
import com.syvavex.pendukung.Webkonek;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Folderlokasi extends AppCompatActivity implements Loginstatus, Btlistener{

	/**
	 * Static, so it outlives any single instance of the activity; the adapter and both tasks read
	 * and change this same list.
	 */
	public static ArrayList<HashMap<String, String>> DATALOKASI=new ArrayList<>();
	Webkonek webkonek;
	kontenAdapter kontenadapter;int firstlistitem=0;
	Tools tools;Handler hanscroll;Runnable runnscrl;
	/**
	 * BUKAHALAMAN is true while no scroll-triggered load is running; AKHIRHALAMAN becomes true
	 * once the server returns an empty page and stops further scroll loads.
	 */
	Boolean BUKAHALAMAN=true,reload=false,AKHIRHALAMAN=false;
	/**
	 * HALAMAN is the row offset sent to the server and grows by JUMLAH_HALAMAN per non-empty page:
	 * 0, then 6, then 12. UPDATEKONTEN is true from updatefolder's notify until the next layout of
	 * the list.
	 */
	Integer HALAMAN=0,JUMLAH_HALAMAN=6;Boolean UPDATEKONTEN=false;
	LinearLayout btback,boxprogresfull;public static Btlistener statusreload=null;
	ListView boxListkonten; SwipeRefreshLayout swipeRefreshLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folderlokasi);
		getSupportActionBar().hide();
		// Published statically so other code can reach this activity's updatedata.
		statusreload=this;
		webkonek=new Webkonek();
		tools=new Tools(getBaseContext());
		boxListkonten=(ListView)findViewById(R.id.boxListkonten);
		swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
		boxprogresfull=(LinearLayout)findViewById(R.id.boxprogresfull);
		kontenadapter = new kontenAdapter(getBaseContext(), DATALOKASI);
		boxListkonten.setAdapter(kontenadapter);
		btback=(LinearLayout)findViewById(R.id.btback);
		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// The list is static and may still hold rows from an earlier instance, so it is emptied
		// before the first load.
		DATALOKASI.clear();
		kontenadapter.notifyDataSetChanged();

		boxListkonten.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int currentVisibleItemCount;
			private int currentScrollState;
			private int currentFirstVisibleItem;
			private int totalItem;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.currentScrollState = scrollState;
				this.isScrollCompleted();
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(currentFirstVisibleItem < firstVisibleItem) {
				}
				if(currentFirstVisibleItem > firstVisibleItem){
				}
				// These values are kept so isScrollCompleted, which runs on state changes only,
				// can test the last known position.
				firstlistitem=firstVisibleItem;
				this.currentFirstVisibleItem = firstVisibleItem;
				this.currentVisibleItemCount = visibleItemCount;
				this.totalItem = totalItemCount;
			}
			// loads the next page shortly after the list stops at its end
			private void isScrollCompleted() {
				// True when the last visible row is the final row, e.g. totalItem 7, first visible
				// 3 and 4 visible; it fires only once scrolling is idle.
				if( ((totalItem-currentFirstVisibleItem) == currentVisibleItemCount)
						&& (this.currentScrollState == SCROLL_STATE_IDLE) ) {
					// The Handler and Runnable are created once and reused, so removeCallbacks
					// below cancels the same pending runnable that was posted.
					if(hanscroll==null){ hanscroll=new Handler(); }
					if(runnscrl==null){ runnscrl=new Runnable() {
						@Override
						public void run() {
							if(BUKAHALAMAN){
								if(!AKHIRHALAMAN){
									// Cleared before the task starts so later scroll stops cannot
									// begin a second load; onPostExecute sets it back to true.
									BUKAHALAMAN=false;
									getdataLokasi getkonten = new getdataLokasi("");getkonten.execute("");
								}
							}
						}
					}; }
					hanscroll.postDelayed(runnscrl, 300);
				}else{
					// Scrolling away from the end cancels a load that is still waiting on its 300
					// ms delay.
					if(hanscroll!=null){	hanscroll.removeCallbacks(runnscrl); }
				}
			}
		});

		boxListkonten.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The loader placeholder row (id "0") is no map and opens nothing.
				if(position<DATALOKASI.size()){ if(DATALOKASI.get(position).get("id")!=null && !DATALOKASI.get(position).get("id").equals("0")){
					// Passes the row id to MainActivity's listener, then closes this screen.
					MainActivity.btlistener.editPeta(DATALOKASI.get(position).get("id"));
					finish();
				} }
			}
		});

		swipeRefreshLayout.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						reload();
					}
				}
		);

		getdataLokasi getdatalokasi = new getdataLokasi("");getdatalokasi.execute("");
	}

	/**
	 * Resets paging and empties the list, telling the adapter before the fetch so the old rows
	 * disappear at once; the next load starts again at offset 0.
	 */
	protected void reload(){
		reload=false;AKHIRHALAMAN=false;DATALOKASI.clear();HALAMAN=0;
		kontenadapter.notifyDataSetChanged();
		getdataLokasi getdatalokasi = new getdataLokasi("");getdatalokasi.execute("");
	}

	/**
	 * Builds the per-row popup for row posisi; sharing is enabled only when that row's
	 * status_share is "1".
	 */
	private void bukamenupeta(View view, final Integer posisi) {
		PopupMenu popup = new PopupMenu(this, view);
		popup.getMenuInflater().inflate(R.menu.kerjamenu, popup.getMenu());
		Menu popupMenu = popup.getMenu();
		popupMenu.findItem(R.id.menuedit).setVisible(true);
		popupMenu.findItem(R.id.menuhapus).setVisible(true);
		if(DATALOKASI.get(posisi).get("status_share").equals("1")){
			popupMenu.findItem(R.id.menushare).setEnabled(true);
		}else{
			popupMenu.findItem(R.id.menushare).setEnabled(false);
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.menuedit:
						MainActivity.btlistener.editPeta(DATALOKASI.get(posisi).get("id"));
						finish();
						return true;

					case R.id.menuhapus:
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which){
									case DialogInterface.BUTTON_POSITIVE:
										// The full-screen loader stays visible until hapusPeta's
										// onPostExecute hides it.
										bukaloader();
										hapusPeta hapuspeta = new hapusPeta(DATALOKASI.get(posisi).get("id"));hapuspeta.execute("");
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										break;
								}
							}
						};
						AlertDialog.Builder builder = new AlertDialog.Builder(Folderlokasi.this);
						builder.setMessage(getResources().getString(R.string.alertdelpeta))
								.setPositiveButton("Yes", dialogClickListener)
								.setNegativeButton("No", dialogClickListener).show();
						return true;

					case R.id.menupengaturan:
						Intent katInten = new Intent(getBaseContext(), Pengaturan.class);
						katInten.putExtra("nama",DATALOKASI.get(posisi).get("nama"));
						katInten.putExtra("keterangan",DATALOKASI.get(posisi).get("keterangan"));
						katInten.putExtra("status_share",DATALOKASI.get(posisi).get("status_share"));
						katInten.putExtra("idpeta",DATALOKASI.get(posisi).get("id"));
						startActivity(katInten);
						return true;

					case R.id.menushare:
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("text/plain");
						// The shared text is the server base URL followed by "sh/" and the row's
						// shareid.
						share.putExtra(Intent.EXTRA_TEXT, Config.urlserver+"sh/"+DATALOKASI.get(posisi).get("shareid"));
						startActivity(Intent.createChooser(share, "Share Peta"));
						return true;

					default:
						return false;
				}
			}
		});
		popup.show();
	}

	// placeholder row (id "0") that shows the loading indicator at the end of the list
	private  void addloader(){
		HashMap<String, String> datahash = new HashMap<String, String>();
		datahash.put("id","0");datahash.put("tanggal","");datahash.put("nama","");
		datahash.put("keterangan","");datahash.put("shareid","");datahash.put("status_share","0");
		DATALOKASI.add(datahash);
	}

	/**
	 * The last row is removed first; after an earlier full page that row is the placeholder added
	 * by addloader.
	 */
	private void updatefolder(JSONArray jsarr){
		if(DATALOKASI.size()>0){ DATALOKASI.remove(DATALOKASI.size()-1); kontenadapter.notifyDataSetChanged(); }
		if(jsarr.length()>0){
			for (int i = 0; i < jsarr.length(); i++) {
				// A JSON entry missing any field is logged and skipped, while the remaining
				// entries are still added.
				try {
					JSONObject jsob=jsarr.getJSONObject(i);
					HashMap<String, String> datahash = new HashMap<String, String>();
					datahash.put("id",jsob.getString("id"));datahash.put("nama",jsob.getString("nama"));
					datahash.put("tanggal",tools.ftanggal(jsob.getString("tanggal"),6,"-"));
					datahash.put("keterangan",jsob.getString("keterangan"));datahash.put("shareid",jsob.getString("shareid"));
					datahash.put("status_share",jsob.getString("status_share"));
					DATALOKASI.add(datahash);
				} catch (JSONException e) { e.printStackTrace(); }
			}
		}

		// A placeholder is added once at least one page of rows is present, e.g. 6 rows give a
		// seventh loader row, but a first page of 4 rows adds none.
		if(DATALOKASI.size()>=JUMLAH_HALAMAN){ addloader(); }

		if(jsarr.length()>0){
			UPDATEKONTEN=true;
			// The listener removes itself on its first call, so UPDATEKONTEN is cleared on the
			// first layout after this data change.
			boxListkonten.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					boxListkonten.removeOnLayoutChangeListener(this);
					UPDATEKONTEN=false;
				}
			});
			kontenadapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds the child views of one row so a recycled row view does not repeat its findViewById
	 * lookups.
	 */
	static class ViewHolder {
		LinearLayout btmenudaftar,boxiklan,boxprogresloader;TextView namalokasi, tanggallokasi,ketlokasi;
		ImageView boxiconlokasi;
	}

	public class kontenAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<HashMap<String, String>> datalokasi;
		/**
		 * Keeps the list reference it was given, so changes to DATALOKASI appear after
		 * notifyDataSetChanged.
		 */
		public kontenAdapter(Context context, ArrayList<HashMap<String, String>> datalokasi) {
			this.context = context;
			this.datalokasi = datalokasi;
		}
		@Override
		public int getCount() { return datalokasi.size(); }
		@Override
		public Object getItem(int position) { return datalokasi.get(position); }
		/**
		 * The row position doubles as the item id.
		 */
		@Override
		public long getItemId(int position) { return position; }
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.adapter_folderlokasi, null);viewholder = new ViewHolder();
				viewholder.namalokasi = (TextView) convertView.findViewById(R.id.namalokasi);
				viewholder.tanggallokasi = (TextView) convertView.findViewById(R.id.tanggalsimpan);
				viewholder.ketlokasi = (TextView) convertView.findViewById(R.id.keteranganlokasi);
				viewholder.boxiconlokasi = (ImageView) convertView.findViewById(R.id.boxiconlokasi);
				viewholder.btmenudaftar = (LinearLayout) convertView.findViewById(R.id.btmenudaftar);
				viewholder.boxiklan = (LinearLayout) convertView.findViewById(R.id.boxiklan);
				viewholder.boxprogresloader = (LinearLayout) convertView.findViewById(R.id.boxprogresloader);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// Visibility is reset on every bind because a recycled view may come from a real row
			// or from the placeholder row.
			viewholder.boxprogresloader.setVisibility(View.GONE);viewholder.btmenudaftar.setVisibility(View.GONE);viewholder.boxiklan.setVisibility(View.GONE);
			if(!datalokasi.get(position).get("id").equals("0")){
				viewholder.namalokasi.setText(datalokasi.get(position).get("nama"));
				viewholder.tanggallokasi.setText(datalokasi.get(position).get("tanggal"));
				viewholder.ketlokasi.setText(datalokasi.get(position).get("keterangan"));
				viewholder.boxiconlokasi.setVisibility(View.VISIBLE);viewholder.btmenudaftar.setVisibility(View.VISIBLE);
				// A fresh listener is attached on each bind so the menu opens for this position,
				// not for the position the recycled view held before.
				viewholder.btmenudaftar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) { bukamenupeta(v,position); }
				});
			}else{
				viewholder.boxiconlokasi.setVisibility(View.GONE);
				viewholder.boxprogresloader.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	protected void bukaloader(){
		boxprogresfull.setVisibility(View.VISIBLE);
	}

	protected void tutuploader(){
		boxprogresfull.setVisibility(View.GONE);
	}

	/**
	 * Fetches one page in the background. datacari is the search term, and every call shown here
	 * passes an empty string except the retry after login.
	 */
	private class getdataLokasi extends AsyncTask<String,Boolean,Boolean> {
		String hasil;JSONArray datajs=new JSONArray();String datacari;
		public getdataLokasi(String cr){ datacari=cr; }
		@Override
		protected  Boolean doInBackground(String... urls) {
			boolean postdata=false;
			String weburl= Config.urlreqdatapeta;
			try{
				URL url = new URL(weburl);
				Uri.Builder builder = new Uri.Builder()
						.appendQueryParameter("cari",datacari)
						.appendQueryParameter("halaman",String.valueOf(HALAMAN))
						.appendQueryParameter("jumlah",String.valueOf(JUMLAH_HALAMAN));
				String hasilakhir = webkonek.konek(url, builder);
				// An empty body, or one containing "Warning" or "Fatal error", is treated as a
				// failed call and leaves postdata false.
				if (!hasilakhir.contains("Warning") && !hasilakhir.contains("Fatal error") && !hasilakhir.equals("")) {
					JSONObject reader = new JSONObject(hasilakhir);
					hasil = reader.getString("pesan");
					if(hasil!=null){ if(hasil.equals("SUKSES")){ datajs=reader.getJSONArray("data"); }}
					// Set to true for any parsed reply, including one whose pesan is not "SUKSES";
					// onPostExecute then decides what to do based on hasil.
					postdata=true;
				}
			} catch (MalformedURLException e) { } catch (JSONException e) { e.printStackTrace(); }
			return  postdata;
		}
		@Override
		protected void onPreExecute() {}
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on every outcome, so the refresh spinner stops and scroll loading is allowed
			// again even after a failure.
			tutuploader();swipeRefreshLayout.setRefreshing(false);BUKAHALAMAN=true;
			if(result){
				if(hasil!=null){ if(hasil.equals("SUKSES")){
					if(datajs!=null && datajs.length()>0){
						// The offset advances only when rows arrived, e.g. HALAMAN 0 becomes 6
						// before the rows are added.
						if(!reload){ reload=false;HALAMAN+=JUMLAH_HALAMAN;
							updatefolder(datajs);
						}
					}else{
						// An empty page means there are no more rows: a list longer than one page
						// loses its trailing placeholder, and AKHIRHALAMAN stops further scroll
						// loads.
						if(DATALOKASI.size()>JUMLAH_HALAMAN){
							DATALOKASI.remove(DATALOKASI.size()-1);kontenadapter.notifyDataSetChanged();
						}
						if(!reload){
							AKHIRHALAMAN=true;
						}
					}
				}else if(hasil.equals("ERROR SESSION")){
					// Asks Reqlogin to sign in again, tagged with "reqdatalokasi" and the search
					// term so loginsukses can repeat this request.
					Reqlogin login = new Reqlogin(Folderlokasi.this, getBaseContext());login.login(new String[]{"reqdatalokasi",datacari});
				} }
			}else{ Toast.makeText(getApplicationContext(),getResources().getString(R.string.errorserver),Toast.LENGTH_SHORT).show(); }
		}
	}

	/**
	 * Sends a delete request for one row id. A reply of "SUKSES" reloads the list from the start,
	 * and a session error triggers a login followed by a retry.
	 */
	private class hapusPeta extends AsyncTask<String,Boolean,Boolean> {
		String hasil;String Idpeta;
		public hapusPeta(String id){ Idpeta=id; }
		@Override
		protected  Boolean doInBackground(String... urls) {
			boolean postdata=false;
			String weburl= Config.urlreqhapuspeta;
			try{
				URL url = new URL(weburl);
				Uri.Builder builder = new Uri.Builder()
						.appendQueryParameter("idpeta",Idpeta);
				String hasilakhir = webkonek.konek(url, builder);
				// Uses the same reply checks as getdataLokasi: an empty body or PHP error text
				// counts as a failure.
				if (!hasilakhir.contains("Warning") && !hasilakhir.contains("Fatal error") && !hasilakhir.equals("")) {
					JSONObject reader = new JSONObject(hasilakhir);
					hasil = reader.getString("pesan");
					postdata=true;
				}
			} catch (MalformedURLException e) { } catch (JSONException e) { e.printStackTrace(); }
			return  postdata;
		}
		@Override
		protected void onPreExecute() {}
		@Override
		protected void onPostExecute(Boolean result) {
			tutuploader();
			if(result){
				// After a successful delete the whole list is fetched again from offset 0 rather
				// than removing one row locally.
				if(hasil!=null){ if(hasil.equals("SUKSES")){ reload();}
				else if(hasil.equals("ERROR SESSION")){ Reqlogin login = new Reqlogin(Folderlokasi.this, getBaseContext());login.login(new String[]{"reqhapuspeta",Idpeta}); } }
			}else{ Toast.makeText(getApplicationContext(),getResources().getString(R.string.errorserver),Toast.LENGTH_SHORT).show(); }
		}
	}

	@Override
	public void loginsukses(String[] ps) {
		if(ps!=null) {
			if (ps[0].equals("reqdatalokasi") && ps.length==2) {
				getdataLokasi getdatalokasi = new getdataLokasi(ps[1]);getdatalokasi.execute("");
			}else if (ps[0].equals("reqhapuspeta") && ps.length==2) {
				hapusPeta hapuspeta = new hapusPeta(ps[1]);hapuspeta.execute("");
			}
		}
	}
	@Override
	public void logingagal() {}

	@Override
	public void editPeta(String idpeta) { }

	/**
	 * Reached through statusreload and reloads the list from the first page.
	 */
	@Override
	public void updatedata() { reload(); }
}
