/*
 * Shows a list of stored records for one challenge id, or for all of them, optionally filtered by
 * keywords matched against the amemo column, newest adate first and then highest _id. refreshList
 * rebuilds both the adapter and positionIds, which maps each list index to its record _id; item
 * clicks, the context menu and onActivityResult all read that map. Tapping a row or the add button
 * opens TransActivity for a result. onActivityResult then reloads the list and tries to scroll
 * back to the record that was edited, or near the one that was deleted.
 */
package com.cylelia.tped;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.tkd.data.ContentOps;
import app.tkd.data.TransTable;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class TlistActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	String[] keywords;
	
	Button addButton;
    Button selectToggle;

	private int cellNumber;
	private int distanceMax;
	
	ListView listView;
	LinearLayout rootLayout;
	TextView 	titleView;
	
    String query="";

	/**
	 * 0 limits the list to challengeId and 1 lists every record with aid>=0; onClick flips it with
	 * 1-selectMode.
	 */
	private int selectMode=0;
	/**
	 * Set to -1 by refreshList when selectedId is not in the new list, so later code can tell that
	 * nothing is selected.
	 */
	int selectedPosition=0;
	private int selectedId=0;
	int challengeId=0;
	
	private float scale=0;
	
	private int transBack=0;
	 
	
	HashMap positionIds=new HashMap();
	@Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // save as resolver for others
        ContentOps.setResolver(this.getContentResolver());
    	this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		// Extras are optional, and any missing key leaves its field at 0.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.challengeId = bundle.getInt("aid");
			this.scale=bundle.getFloat("scale");
			this.cellNumber = bundle.getInt("cnum");
			this.distanceMax = bundle.getInt("dstmax");
			this.transBack = bundle.getInt("tback");
			
		}
        // Display density replaces any scale passed in the extras, and this is the value forwarded
        // to TransActivity.
        scale= getResources().getDisplayMetrics().density;
        this.listView= new ListView(this);
        this.listView.setFocusableInTouchMode(true);
        this.listView.setOnItemClickListener(this);
        this.registerForContextMenu(listView);
        this.listView.setBackgroundColor(Color.parseColor("#fff8dc"));
    	listView.setScrollingCacheEnabled(false);
        rootLayout=new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        this.setContentView(rootLayout);
        LinearLayout  compLayout =new LinearLayout(this);
        compLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleView=new TextView(this);
		titleView.setText("記録一覧");
		titleView.setTextColor(Color.GREEN);
		titleView.setTextSize(20);
		titleView.setBackgroundColor(Color.BLACK);
		LinearLayout.LayoutParams  titleLp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		titleView.setLayoutParams(titleLp);
		compLayout.addView(titleView);
		
        addButton=new Button(this); 
        addButton.setText("新規作成");
        addButton.setOnClickListener(this);
		LinearLayout.LayoutParams  addLp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		addLp.setMargins(10,0, 0, 0);
		addButton.setLayoutParams(addLp);
		addButton.setEnabled(false);

        
        selectToggle=new Button(this); 
        selectToggle.setText(selectMode==1?"選択回数":"すべて");
        selectToggle.setOnClickListener(this);
		LinearLayout.LayoutParams  toggleLp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		toggleLp.setMargins(10,0, 0, 0);
		selectToggle.setLayoutParams(toggleLp);
		selectToggle.setTextColor(Color.WHITE);
		compLayout.addView(selectToggle);
		rootLayout.addView(compLayout);
		 
		LinearLayout.LayoutParams  listLp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.addView(listView,listLp);
 		ColorDrawable dividerDrawable=new ColorDrawable(getResources().getColor(R.drawable.separate_line));
		this.listView.setDivider(dividerDrawable);
		this.listView.setDividerHeight(1);
		refreshList();
	}

	final void refreshList()
    {
       boolean orMode=false;
        // spaces separate OR terms; commas or ideographic commas separate AND terms
        orMode = ! ((query.contains(",") ||  query.contains("、") || (! query.contains(" ") && ! query.contains("　" ))));
        String qitem = (orMode) ? " OR " : " AND ";
        
        String wQuery="";
        
        if(keywords!=null && keywords.length>0)
        {

               wQuery = "";
           for (int i = 0; i < keywords.length; i++)
            {
               // An empty term after the first is skipped. An empty first term is kept and becomes
               // LIKE '%%'.
               if( i != 0 &&  keywords[i].length() <= 0)
            	   continue;
               // quotes are doubled so the keyword stays inside the LIKE literal
               String keyword = String.valueOf(keywords[i]).replace("'", "''");
               wQuery += (i == 0) ? " AND (" + "amemo" + " LIKE '%" + keyword + "%'"
                   : qitem + "amemo" + " LIKE '%" + keyword + "%'";
            }
           wQuery += ")";
        }


        // query
        positionIds.clear();
        // challengeId is an int, so it can be appended without quoting.
        String qId="="+this.challengeId;
        
        if(this.selectMode==1)
        {
        	qId=">=0";
        }
        
        // Example: challengeId 5 with OR keywords a and b gives "aid=5 AND (amemo LIKE '%a%' OR
        // amemo LIKE '%b%')". In select mode 1 the aid test becomes "aid>=0".
        StringBuffer sb=new StringBuffer("aid");
        sb.append(qId);
        sb.append(wQuery);
        
        Cursor c=
        ContentOps.query(TransTable.CONTENT_URI, ContentOps.transProjection.keySet().toArray(new String[0])
        		, sb.toString(), "adate desc,_id desc");
        
        DistanceAdapter da = new DistanceAdapter(this,R.layout.tlistlayout,1);
        int listIndex=0;
        // Reset before scanning so that a position from the previous list is never reused.
        selectedPosition=-1;
    	while(c.moveToNext())
    	{ 
    		String id=c.getString(c.getColumnIndex("_id"));
    		String  dates=c.getString(c.getColumnIndex("adate"));
    		int distance=c.getInt(c.getColumnIndex("distance"));
    		String  memo=c.getString(c.getColumnIndex("amemo"));
   		 	 
    		// If adate does not parse as yyyy/MM/dd, the exception is swallowed and the raw string
    		// is shown unchanged.
    		SimpleDateFormat accessFmt=new SimpleDateFormat("yyyy/MM/dd");
     		 SimpleDateFormat dispFmt=new SimpleDateFormat("yyyy/MM/dd(E)");
     		String formattedDate=dates;
     		try {
     			java.util.Date d=  accessFmt.parse(dates);
     			formattedDate=dispFmt.format(d);
     		} catch (Exception E) {}
    		// Distance is divided by 1000 and shown with one decimal, so 12340 becomes 12.34 and
    		// displays as "12.3km".
    		float fkm=distance/1000f;
    		  DecimalFormat disform=new DecimalFormat("0.0");
    		String dis=disform.format(fkm)+"km";
    		
    		positionIds.put(new Long(listIndex), id);
    		// Expects _id to be numeric, because parseInt throws on anything else.
    		if(Integer.parseInt(id)==this.selectedId)
    			this.selectedPosition=listIndex;
    		listIndex=listIndex+1;
        	da.add(new TextPair(formattedDate+"　"+dis,"　"+memo));	
    	}
    	listView.setAdapter(da);
    	// An empty result adds a "データなし" placeholder row. positionIds stays empty, so onItemClick
    	// returns early for that row.
    	if(listView.getCount()==0)
    	{
    		da.add(new TextPair("データなし",""));
    		listView.setAdapter(da);
    	}
    	c.close();
    }
  
    @Override
    protected final void onActivityResult(int requestCode,int resultCode,Intent data)
    {
    	
		// Reads the last command and ID from the PREV_RES preferences, defaulting to "" and -1.
		SharedPreferences settings= 
			    getSharedPreferences("PREV_RES",MODE_PRIVATE);
		String prevCommand=settings.getString("command", "");
		int returnedId=settings.getInt("ID", -1);
		
 		switch(requestCode)
        {
        case 0:  	 
        	 if (resultCode == RESULT_OK) {
 
        		// Every command except "delete", including an empty one, selects the returned ID;
        		// the "update" test is already covered by the second test. After a delete at
        		// position 3, the selection moves to position 2 and takes that row's id from the
        		// map of the old list. At position 0 or 1, selectedId keeps the deleted id, so the
        		// refresh finds nothing and sets the position to -1.
        		if(prevCommand.compareTo("update")==0 || prevCommand.compareTo("delete")!=0)
        		{
        	    	selectedId=returnedId;
        		}
        		else
        		{
        			if(this.selectedPosition>1)
        			{
        				this.selectedPosition=this.selectedPosition-1;
        				this.selectedId=Integer.parseInt((String) positionIds.get((long) this.selectedPosition));
        			}
        		}
        		// re-display
        		this.refreshList();
        		// Scrolls only when the reload found the selected id, placing that row 10 pixels
        		// below the top.
        		if(this.selectedPosition>=0)
        		{
	        		listView.setSelectionFromTop(this.selectedPosition,10);
        		}
        	}
        	break; 
        }
    
    }
    /**
     * クリックリスナ。
     */
    @Override
	public void onClick(View view) {
		// Any exception from starting the activity or reloading is printed and swallowed.
		try {
			if (view == this.addButton) {
				Intent intent = new Intent(this, TransActivity.class);
				intent.putExtra("id", 0);
 				intent.putExtra("aid", this.challengeId);
				intent.putExtra("scale", this.scale);
				intent.putExtra("cnum", cellNumber);
				intent.putExtra("dstmax", distanceMax);
				intent.putExtra("tback", transBack);
 			 
				 
				this.startActivityForResult(intent, 0);
			} else if (view == this.selectToggle) {
 
				selectMode=1-selectMode ;
				String toggleLabel = (selectMode == 0) ? "すべて" : "選択回数";
				selectToggle.setText(toggleLabel);
				refreshList();
 
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    

    @Override
    public final boolean onContextItemSelected (MenuItem item){
        switch(item.getItemId())
        {
        case 13:
         	// Stops when the position is -1 or past the last row, so no confirmation dialog
         	// appears for a row that does not exist.
         	if(this.selectedPosition<0
        			||  this.selectedPosition>this.listView.getCount()-1)
        			return true;
            new AlertDialog.Builder(this)
	        .setTitle("削除確認")
	        .setMessage("削除します。よろしいですか?")
	        .setPositiveButton("OK", new DeleteRecordListener(this,1))
	        .setNegativeButton("Cancel", new DeleteRecordListener(this,0))
	        .create()
	        .show();
        	return true ;
        }
        return super.onContextItemSelected (item);
    }
    @Override
    public final void  onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    	if(view.equals(this.listView))
    	{
    		 menu.add(0,13,0, "削除");
    	    AdapterView.AdapterContextMenuInfo columInfo=(AdapterView.AdapterContextMenuInfo) menuInfo;
     		long ptr=columInfo.id;
    	
    		// The long-pressed row's id is turned back into a position through the list, and
    		// onContextItemSelected checks that position before deleting.
    		this.selectedPosition=(int) this.listView.getItemIdAtPosition((int) ptr);
    	}
    }
    @Override
    // create menu
    public final boolean onCreateOptionsMenu(Menu menu) {
        
        // Item ids 6 and 7 are the cases handled in onMenuItemSelected.
        menu.add(0,6, 0, "キーワード検索");
        menu.add(0,7, 0, "検索クリア");
         
        return super.onCreateOptionsMenu(menu);
        
    }
    @Override
    public final void onItemClick(AdapterView adapter, View view, int position, long rowID) {
    	if(adapter==null) return;
    	if(adapter.equals(this.listView))
    	{
    		if(this.positionIds.size()<=0) return;
    		// rowID is boxed to Long so that it matches the keys put in by refreshList.
    		String id=(String) this.positionIds.get(new Long(rowID));
     		this.selectedPosition=position;

            Intent intent = new Intent(this, TransActivity.class);

            intent.putExtra("id", Integer.parseInt(id));
            
            // Opening an existing record sends aid 0, cnum 0, a fixed dstmax and tback 1, not this
            // activity's own values.
            intent.putExtra("aid", 0);
            intent.putExtra("scale", this.scale);
            intent.putExtra("cnum", 0);
            intent.putExtra("dstmax", 523400);
            intent.putExtra("tback", 1);
    		 
            
            this.startActivityForResult(intent,0);
     	}

 
    }
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back ends the activity with RESULT_OK. The method returns false for every key, back
            // included.
            setResult(RESULT_OK);
            finish();
          }
        return false;
    }
    @Override
    public final boolean onMenuItemSelected (int featureId,MenuItem item){
		 
    	switch(item.getItemId())
    	{
    	case 6:
            final   EditText keywordEdit=new EditText(this);
            keywordEdit.setWidth(20);
            keywordEdit.setBackgroundColor(Color.WHITE);
          
            keywordEdit.setTextColor(Color.BLACK);
            keywordEdit.setLines(1);
            // The dialog starts with the current query so that it can be edited rather than
            // retyped.
            keywordEdit.setText(this.query);
            new AlertDialog.Builder(this)
	        .setTitle("キーワード検索")
	        .setView(keywordEdit)
	        .setPositiveButton("Ok", new SearchOrCancelListener(this,keywordEdit,0))
	        .setNegativeButton("Cancel", new DeleteRecordListener(this,2))
	        .create()
	        .show();

    		break;
    		
    	case 7:
    		// Clearing both keywords and query makes refreshList drop the LIKE clause and show the
    		// unfiltered list.
    		this.keywords=null;
    		this.query="";
    		refreshList();
    		break;

    	}
       return super.onMenuItemSelected(featureId,item);
    }
 }
