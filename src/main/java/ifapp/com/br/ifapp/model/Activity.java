package ifapp.com.br.ifapp.model;

import android.text.format.DateUtils;

import androidx.annotation.DrawableRes;

import ifapp.com.br.ifapp.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Serializable so an activity can be passed whole between screens or stored; every field must stay
 * serializable (Date and String are).
 */
public class Activity implements Serializable {
    private int id;
    private String title;
    private String description;
    private int activity_type;
    private Date start;
    private Date end;

    //Recebe o modelo da Activity
    //TODO: Alterar nome para model
    public Activity(String title, String description, int activityType, Date start, Date end) {
        this.title = title;
        this.description = description;
        this.activity_type = activityType;
        this.start = start;
        this.end = end;
    }

    /**
     * Use when the id is known; the other constructor leaves id at 0.
     */
    public Activity(int id, String title, String description, int activity_type, Date start, Date end) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.activity_type = activity_type;
        this.start = start;
        this.end = end;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    //Responsavel por formatar a data de inicio e fim de um atividade
    //O formato da data é de acordo com a seguinte especificacao:
    //Ex 1:
    //  Uma atividade que inicia e termina fora da meia-noite seguira
    //  o seguinte padrao: dd/MM HH:mm.
    //  Suponha que esteja atividade esteja ocorrendo no dia 1 de dezembro do ano atual
    //  a partir das 22 horas e 30 minutos, entao terminando no dia 2 de dezembro do ano
    //  atual as 22 horas e 20 minutos, entao a String que correspondera
    //  à esta atividade será: 01/12 22:30 - 02/12 22:20
    //Ex 2:
    //  Uma atividade que inicia e termina à meia-noite seguira
    //  o seguinte padrao:  dd/MM.
    //  Suponha que esteja atividade esteja ocorrendo no dia 1 de dezembro do ano atual
    //  à 00 horas e 00 minutos, entao terminando no dia 2 de dezembro do ano
    //  atual à s 00 horas e 00 minutos, entao a String que correspondera
    //  à esta atividade será: 01/12 - 02/12
    //A data de fim so e exibida quando cai em um dia diferente do inicio.

    public String getFormattedDate() {
        SimpleDateFormat formatted_date_short = new SimpleDateFormat("dd/MM");
        SimpleDateFormat formatted_date_long = new SimpleDateFormat("dd/MM HH:mm");
        String formatted_date = "";

        //formatando a data de inicio
        if ( start.getHours() == 0 & start.getMinutes() == 0) {
            formatted_date += formatted_date_short.format(start);
        } else {
            formatted_date += formatted_date_long.format(start);
        }

        //formatando a data de fim
        if (!formatted_date_short.format(start).equals(formatted_date_short.format(end))) {
            formatted_date += " - ";
            if ( end.getHours() == 0 & end.getMinutes() == 0) {
                formatted_date += formatted_date_short.format(end);
            } else {
                formatted_date += formatted_date_long.format(end);
            }
        }

        return formatted_date;
    }

    //Seleciona o icone correspondente ao activity_type da atividade.
    //Funcao criada para abstrair mais a classe Activity em relacao à View
    @DrawableRes
    public int getImageResource() {
        // Any type other than 4 or 11 falls back to the generic icon.
        int imageResourceId = R.drawable.ic_icon;
        switch (activity_type) {
            case 4:
                imageResourceId = R.drawable.dia_nao_letivo;
                break;
            case 11:
                imageResourceId = R.drawable.atividade_calendario_externo;
                break;
            default:
                break;
        }
        return imageResourceId;
    }

    //Calcula a duracao da atividade em dias
    public long getDurationInDays() {
        // Both start and end must be non-null; an end before the start gives a negative result.
        long diff = end.getTime() - start.getTime();
        // Integer division truncates, so 36 hours gives 1 and 23 hours gives 0.
        return diff / DateUtils.DAY_IN_MILLIS;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getActivityType() {
        return activity_type;
    }

    public void setActivityType(int activity_type) {
        this.activity_type = activity_type;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }
}
