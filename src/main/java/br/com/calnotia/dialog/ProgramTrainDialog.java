/*
 * Shows a read-only popup with the details of one training program. The constructors only keep the
 * host BaseActivity and the ProgramTrain. All view work happens in onCreate: it inflates the
 * layout, applies the activity's fonts, fills each value TextView from the program and wires the
 * close button. The trainer row is hidden when the program has no trainer, and the dialog can be
 * closed by the back key as well as by the button.
 */
package br.com.calnotia.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;
import br.com.calnotia.model.domain.ProgramTrain;

import java.text.SimpleDateFormat;

/**
 * Exibe os detalhes do treino
 */
@SuppressLint("SimpleDateFormat")
public class ProgramTrainDialog extends Dialog {

    /**
     * Host activity that supplies the default, header and app typefaces; it is also the dialog's
     * context.
     */
    private BaseActivity activity;

    private ProgramTrain program;

    /**
     * Two-digit day and month and four-digit year separated by slashes, used for both the start
     * and finish dates.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

    public ProgramTrainDialog(BaseActivity activity, ProgramTrain program) {
        super(activity);
        this.activity = activity;
        this.program = program;
    }

    public ProgramTrainDialog(BaseActivity activity, ProgramTrain program, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        this.program = program;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the window feature request is rejected once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.train_detalis);

        // Gives every view under the container the default font first, so this call has to come
        // before the header and labels, which override it with bold typefaces.
        activity.setDefaultFont((ViewGroup)this.findViewById(R.id.trainDetailsContainer));

        TextView headerTrainDetails = (TextView) findViewById(R.id.headerTrainDetails);
        headerTrainDetails.setTypeface(activity.getDefaultFontHeader(), Typeface.BOLD);

        ImageButton btoSairDialog = (ImageButton) findViewById(R.id.btoSairDialog);
        // Captured as final so the anonymous listener can dismiss this dialog.
        final Dialog dialog = this;
        btoSairDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView labelNomeTreino = (TextView) findViewById(R.id.labelNomeTreino);
        TextView labelTreinadorTreino = (TextView) findViewById(R.id.labelTreinadorTreino);
        TextView labelInicioTreino = (TextView) findViewById(R.id.labelInicioTreino);
        TextView labelFimTreino = (TextView) findViewById(R.id.labelFimTreino);
        TextView labelStatusTreino = (TextView) findViewById(R.id.labelStatusTreino);
        TextView labelObjetivoTreino = (TextView) findViewById(R.id.labelObjetivoTreino);
        TextView labelObservacaoTreino = (TextView) findViewById(R.id.labelObservacaoTreino);

        labelNomeTreino.setTypeface(activity.getDefaultFontApp(), Typeface.BOLD);
        labelTreinadorTreino.setTypeface(activity.getDefaultFontApp(), Typeface.BOLD);
        labelInicioTreino.setTypeface(activity.getDefaultFontApp(), Typeface.BOLD);
        labelFimTreino.setTypeface(activity.getDefaultFontApp(), Typeface.BOLD);
        labelStatusTreino.setTypeface(activity.getDefaultFontApp(), Typeface.BOLD);
        labelObjetivoTreino.setTypeface(activity.getDefaultFontApp(), Typeface.BOLD);
        labelObservacaoTreino.setTypeface(activity.getDefaultFontApp(), Typeface.BOLD);

        TextView nomeTreino = (TextView) findViewById(R.id.nomeTreino);
        TextView treinadorTreino = (TextView) findViewById(R.id.treinadorTreino);
        TextView inicioTreino = (TextView) findViewById(R.id.inicioTreino);
        TextView fimTreino = (TextView) findViewById(R.id.fimTreino);
        TextView statusTreino = (TextView) findViewById(R.id.statusTreino);
        TextView objetivoTreino = (TextView) findViewById(R.id.objetivoTreino);
        TextView observacaoTreino = (TextView) findViewById(R.id.observacaoTreino);

        nomeTreino.setText(program.getName());

        // With no trainer, both the value and its label are set to GONE, so no empty row takes up
        // space.
        if (program.getPersonalTrainer() != null) {
            treinadorTreino.setText(program.getPersonalTrainer().getName());
        } else {
            treinadorTreino.setVisibility(View.GONE);
            labelTreinadorTreino.setVisibility(View.GONE);
        }

        // Expects both start and finish to be set, because the formatter has no fallback for a
        // missing date.
        inicioTreino.setText(sdf.format(program.getStart()));
        fimTreino.setText(sdf.format(program.getFinish()));
        // Only the exact string "ACTIVE" shows as Ativo. Any other value shows Inativo, including
        // null, which equals() rejects without error.
        statusTreino.setText("ACTIVE".equals(program.getStatus()) ? "Ativo" : "Inativo");
        objetivoTreino.setText(program.getGoal());
        observacaoTreino.setText(program.getObs());

        // Lets the back key cancel the dialog as well.
        setCancelable(true);
    }
}
