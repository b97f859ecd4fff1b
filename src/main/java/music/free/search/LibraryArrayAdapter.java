/*
 * Shows each "name ### path" library row as just its name, using the library_list_rowlayout
 * layout.
 */
package music.free.search;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class LibraryArrayAdapter extends ArrayAdapter<String>{

	private final Context context;
		
	/**
	 * Same list the activity built, kept so getView can read the raw row string by position.
	 */
	private ArrayList<String> data_array=null;
	
	public LibraryArrayAdapter(Context context, ArrayList<String> list_of_ids) {
		super(context, R.layout.library_list_rowlayout,list_of_ids );
		this.context = context;
		this.data_array=list_of_ids;
		
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated for each position; convertView is not reused.
        View rowView = inflater.inflate(R.layout.library_list_rowlayout, parent, false);
        
        
        TextView textView_library_song_name = (TextView)rowView.findViewById(R.id.textView_library_song_name);

			try {
				// entries are "name ### path"; only the name is shown
				String itemData[] = data_array.get(position).split(" ### ");

				String song_name=itemData[0];
						

				textView_library_song_name.setText(song_name);
			} catch (Exception e) {
				// After a failure the row keeps the layout's default text.
				Log.e("*ex *", e.getLocalizedMessage().toString());
			}
        
        return rowView;
    }


}
