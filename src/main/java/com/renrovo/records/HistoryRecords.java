/*
 * Shows every stored trip record in a list and lets the user delete one record or all of them,
 * each only after a confirmation dialog. onCreate reads all rows through DataBase.getRecords and
 * binds the maps to the items layout with a SimpleAdapter. Tapping a row takes the key from the
 * row's PrimeNum text and, on confirmation, deletes that row, re-reads the table and sets a fresh
 * adapter. Deleting all clears the table and closes the screen. Back shows a loaded interstitial
 * ad first and closes when it is dismissed.
 */
package com.renrovo.records;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.renrovo.R;

import java.util.ArrayList;

public class HistoryRecords extends ListActivity {
    DataBase Database;
    ListAdapter adapter;
    ListView  lv;
    /**
     * Holds the maps from getRecords; it is replaced by a new query result after each single
     * deletion.
     */
    ArrayList productsList;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_records);
        Database=new DataBase(getApplicationContext());
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.Intertesial));
        requestNewInterstitial();
        Button DeleteAll=findViewById(R.id.button3);
        DeleteAll.setOnClickListener(new DeleteAllClickListener());
        productsList = new ArrayList();
        productsList=Database.getRecords();
        // As a ListActivity, the layout set above must contain a ListView with the id
        // android.R.id.list for getListView to return it.
        lv = getListView();
        // The three keys map position-for-position onto the three view ids. They must match the
        // map keys built in DataBase.getRecords.
        adapter = new SimpleAdapter(this,productsList,R.layout.items,new String[] {"PrimeNumber","Date","Info" },
                new int[] {R.id.PrimeNum,R.id.Date,R.id.Info});
        setListAdapter(adapter);
        lv.setOnItemClickListener(new ItemClickListener());

    }
    class DeleteAllClickListener implements View.OnClickListener{

        public void onClick(View v) {
            // Nothing is removed here; the table is only cleared from the dialog's positive
            // button.
            deleteAllSure();
        }
    }

    private void deleteAllSure(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.deletTitleAll));
        builder.setMessage(getResources().getString(R.string.deleSentence));
        builder.setPositiveButton(getResources().getString(R.string.Yes),new DeleteAllConfirmListener());
        builder.setNegativeButton(getResources().getString(R.string.MainOdo_Nope),new CancelAllDialogListener());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    class CancelAllDialogListener implements DialogInterface.OnClickListener{

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    class DeleteAllConfirmListener implements DialogInterface.OnClickListener{

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Database.delete();
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.allDeleted), Toast.LENGTH_LONG).show();
            // The screen closes after clearing instead of refreshing the list, so the emptied list
            // is never shown.
            finish();
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The key comes from the shown PrimeNum text rather than from position or id, so the
            // row removed is the one whose key the user tapped.
            String value = ((TextView)view.findViewById(R.id.PrimeNum)).getText().toString();
          oneDelete(value);

        }
    }
    private void oneDelete(String Prime){
        // Copied into a final local so the anonymous listener below can capture it.
        final String position=Prime;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.deletTitle));
        builder.setMessage(getResources().getString(R.string.deleSentence));
        builder.setPositiveButton(getResources().getString(R.string.Yes),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Database.deleteRec(position);
                // After deleting, the table is queried again and a new adapter is set, so the list
                // shows exactly the rows still stored; a key that matched nothing leaves the list
                // as it was.
                productsList=Database.getRecords();
                lv=getListView();
                adapter = new SimpleAdapter(HistoryRecords.this,productsList,R.layout.items,new String[] {"PrimeNumber","Date","Info" },
                        new int[] {R.id.PrimeNum,R.id.Date,R.id.Info});
             setListAdapter(adapter);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.MainOdo_Nope),new CancelDialogListener());
        AlertDialog dialog = builder.create();
        dialog.show();

    }
    class CancelDialogListener implements DialogInterface.OnClickListener{

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        // Loading runs asynchronously; onBackPressed checks isLoaded and shows the ad only once
        // loading has finished.
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.setAdListener(new AdCloseListener());
            mInterstitialAd.show();
        } else {
            finish();
        }
    }

    class AdCloseListener extends AdListener{
        public void onAdClosed() {
            finish();

        }
    }

}
