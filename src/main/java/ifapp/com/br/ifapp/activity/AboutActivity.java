/*
 * Shows the about screen, and on a button tap opens a chooser of email apps with the recipient,
 * subject and starter text already filled in.
 */
package ifapp.com.br.ifapp.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import ifapp.com.br.ifapp.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        final Button buttonEnviarEmail = findViewById(R.id.button);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("IFApp");
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPadrao)));

        buttonEnviarEmail.setOnClickListener(v -> {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL , new String[]{"devs@school.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "E-mail de Aluno");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Sua mensagem...");
            // The message/rfc822 type limits the chooser to apps that handle email, not every app
            // that accepts ACTION_SEND.
            emailIntent.setType("message/rfc822");
            // createChooser asks the user to pick an app each time instead of using a remembered
            // default.
            startActivity(Intent.createChooser(emailIntent , "Escolha o app de e-mail"));
        });
    }
}
