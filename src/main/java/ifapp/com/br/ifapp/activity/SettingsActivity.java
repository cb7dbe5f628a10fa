/*
 * Lets the user choose a class from the locally stored list and saves the choice to the settings
 * file that MainActivity reads. On creation it loads every class from ClassDAO and preselects the
 * saved one in a spinner. When a different class is picked, it stores the new id, removes the
 * activity and grade sync dates and empties both local tables, so MainActivity's next sync fetches
 * the new class's grade and activities from the initial date.
 */
package ifapp.com.br.ifapp.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;

import ifapp.com.br.ifapp.Globals;
import ifapp.com.br.ifapp.R;
import ifapp.com.br.ifapp.helper.ActivityDAO;
import ifapp.com.br.ifapp.helper.ClassDAO;
import ifapp.com.br.ifapp.helper.GradeDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SettingsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private List<ifapp.com.br.ifapp.model.Class> classes = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    /**
     * Holds a copy of the saved id so that the selection the spinner reports for the preselected
     * item is ignored.
     */
    private int currentSelectedClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);

        sharedPreferences = getSharedPreferences(Globals.SETTINGS_FILE, MODE_PRIVATE);
        currentSelectedClass = sharedPreferences.getInt(Globals.SELECTED_CLASS_KEY, -1);

        FirebaseMessaging.getInstance().subscribeToTopic("all");

        setupActionBar();

        classes = new ClassDAO(this).list();
        // The dialog only warns; the spinner is still built below, with no entries.
        if(classes.size()==0){
            new AlertDialog.Builder(this)
                    .setTitle("Erro")
                    .setMessage("Não foi possível carregar as turmas cadastradas. Verifique " +
                            "sua conexão com a internet e tente novamente mais tarde")
                    .setPositiveButton("Ok", null)
                    .show();
        }

        int i;
        // Defaults to the first position when the saved id is -1 or not found in the list; if
        // several classes share the id, the last match wins.
        int selectedPos=0;
        for (i=0; i<classes.size(); i++){
            if(classes.get(i).getId() == currentSelectedClass)
                selectedPos=i;
        }
        Spinner s = findViewById(R.id.spinnerCursos);
        s.setPrompt("Escolha um curso");
        s.setOnItemSelectedListener(this);
        s.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, classes));
        s.setSelection(selectedPos);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        }
        actionBar.setTitle("IFApp - Configuração");
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPadrao)));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        int classId = classes.get(position).getId();

        // Picking the class that is already saved, including the spinner's automatic first
        // callback, changes nothing.
        if(classId==currentSelectedClass)
            return;

        editor.putInt(Globals.SELECTED_CLASS_KEY, classId);
        // Removing both dates makes the next sync fall back to Globals.INITIAL_DATE, and clearing
        // both tables drops the old class's rows, so the new class's data is fetched in full.
        editor.remove(Globals.LAST_ACTIVITY_UPDATE_KEY);
        editor.remove(Globals.LAST_GRADE_UPDATE_KEY);
        editor.apply();
        currentSelectedClass = classId;

        new ActivityDAO(this).clear();
        new GradeDAO(this).clear();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
