/*
 * Collects a suggestion title and text, shows them back in a confirmation dialog, and only when
 * the user taps Ok posts them through the shared IFAPP_SERVICE. The request is enqueued, so it
 * runs off the main thread. Retrofit delivers the callback on Android's main thread, where the
 * result dialog is shown and, after a successful send, both fields are cleared.
 */
package ifapp.com.br.ifapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import ifapp.com.br.ifapp.Globals;
import ifapp.com.br.ifapp.R;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CpaSuggestionActivity extends AppCompatActivity {

    private TextInputEditText textEditSuggestionTitle;
    private TextInputEditText textEditSuggestionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpa_suggestion);

        ActionBar actionBar = getSupportActionBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        }
        actionBar.setTitle("IFApp - Envie sua Sugestão!");

        Button buttonSend = findViewById(R.id.buttonSend);
        textEditSuggestionTitle =findViewById(R.id.textEditSuggestionTitle);
        textEditSuggestionText = findViewById(R.id.textEditSuggestionText);


        buttonSend.setOnClickListener(v -> {
            // The values are read at tap time and captured by the Ok lambda, so edits made while
            // the dialog is open are not sent.
            String title = textEditSuggestionTitle.getText().toString();
            String text = textEditSuggestionText.getText().toString();

            new AlertDialog.Builder(this).setTitle("Verifique as informações")
                    .setMessage("Título: " + title + "\n\n" + text)
                    .setPositiveButton("Ok",
                            (dialog, which) -> sendSuggestion(title, text))
                    .setNegativeButton("Cancelar", null)
                    .show();
        });
    }

    /**
     * An HTTP error status and a network failure show the same error message. Only a 2xx response,
     * as checked by isSuccessful, counts as success.
     */
    private void sendSuggestion(String title, String text) {
        Globals.IFAPP_SERVICE.sendSuggestion(title, text).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    new AlertDialog.Builder(CpaSuggestionActivity.this)
                            .setMessage("Sugestão enviada com sucesso!")
                            .setPositiveButton("Ok", null)
                            .show();
                    // The fields are cleared only after the server accepts the suggestion, so a
                    // failed send keeps the user's text for another try.
                    textEditSuggestionText.setText("");
                    textEditSuggestionTitle.setText("");
                } else {
                    new AlertDialog.Builder(CpaSuggestionActivity.this)
                            .setMessage("Não foi possível enviar a sugestão. Vefifique sua conexão com a internet e tente mais tarde")
                            .setPositiveButton("Ok", null)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                new AlertDialog.Builder(CpaSuggestionActivity.this)
                        .setMessage("Não foi possível enviar a sugestão. Vefifique sua conexão com a internet e tente mais tarde")
                        .setPositiveButton("Ok", null)
                        .show();
            }
        });
    }
}
