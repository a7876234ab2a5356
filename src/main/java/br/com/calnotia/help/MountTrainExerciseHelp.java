/*
 * Presents a four-step ShowcaseView tour on the exercise editing screen, highlighting
 * R.id.textView1, R.id.labelExercicio, R.id.labelVariacao and R.id.btoSave in that order. One
 * shared instance comes from getInstance, which rebinds it to the caller's activity.
 * exibeInstrucoesPasso1 starts the chain, and each step's click hides its own overlay before
 * building the next. The fourth click clears every field and the static instance.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class MountTrainExerciseHelp {

	private BaseActivity activity;
	
	/**
	 * Shared instance; null at first and again after the last step, so a completed tour is rebuilt
	 * on the next getInstance.
	 */
	private static MountTrainExerciseHelp instance;

	/**
	 * Kept per step so each click listener can hide the overlay it belongs to.
	 */
	private ShowcaseView showInstrucoes1;
	private ShowcaseView showInstrucoes2;
	private ShowcaseView showInstrucoes3;
	private ShowcaseView showInstrucoes4;
	
    private MountTrainExerciseHelp(BaseActivity activity) {
        this.activity = activity;
    }

    public static MountTrainExerciseHelp getInstance(BaseActivity activity) {
        if (instance == null) {
            instance = new MountTrainExerciseHelp(activity);
        }
        // Runs even when the instance already exists, so the activity used to find targets and
        // host overlays is the latest caller's.
        instance.activity = activity;
        return instance;
    }
    
    public void exibeInstrucoesPasso1(){
        // On API levels below 11 nothing is built; later steps need no check of their own, since
        // only this step's click leads to them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            final ViewTarget targetInstrucao = new ViewTarget(R.id.textView1, activity);
            showInstrucoes1 = new ShowcaseView.Builder(activity, false)
                    .setTarget(targetInstrucao)
                    .useDecorViewAsParent()
                    .setContentTitle(R.string.help_mount_train_exercise_passo1_title)
                    .setContentText(R.string.help_mount_train_exercise_passo1_txt)
                    .setStyle(R.style.CustomShowcaseTheme2)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                        	// Hiding first keeps a single overlay on screen while the next step is
                        	// built.
                        	showInstrucoes1.hide();
                        	exibeInstrucoesPasso2();
                        }
                    })
                    .build();
        }
    }
    
    private void exibeInstrucoesPasso2() {

        final ViewTarget targetInstrucao = new ViewTarget(R.id.labelExercicio, activity);
        showInstrucoes2 = new ShowcaseView.Builder(activity, false)
                .setTarget(targetInstrucao)
                .useDecorViewAsParent()
                .setContentTitle(R.string.help_mount_train_exercise_passo2_title)
                .setContentText(R.string.help_mount_train_exercise_passo2_txt)
                .setStyle(R.style.CustomShowcaseTheme2)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                    	showInstrucoes2.hide();
                    	exibeInstrucoesPasso3();
                    }
                })
                .build();
    }
    
    private void exibeInstrucoesPasso3() {

        final ViewTarget targetInstrucao = new ViewTarget(R.id.labelVariacao, activity);
        showInstrucoes3 = new ShowcaseView.Builder(activity, false)
                .setTarget(targetInstrucao)
                .useDecorViewAsParent()
                .setContentTitle(R.string.help_mount_train_exercise_passo3_title)
                .setContentText(R.string.help_mount_train_exercise_passo3_txt)
                .setStyle(R.style.CustomShowcaseTheme2)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                    	showInstrucoes3.hide();
                    	exibeInstrucoesPasso4();
                    }
                })
                .build();
    }
    
    private void exibeInstrucoesPasso4() {

        final ViewTarget targetInstrucao = new ViewTarget(R.id.btoSave, activity);
        showInstrucoes4 = new ShowcaseView.Builder(activity, false)
                .setTarget(targetInstrucao)
                .useDecorViewAsParent()
                .setContentTitle(R.string.help_mount_train_exercise_passo4_title)
                .setContentText(R.string.help_mount_train_exercise_passo4_txt)
                .setStyle(R.style.CustomShowcaseTheme2Finish)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                    	// Hides the overlay if it is still held, then clears the references.
                    	if(showInstrucoes4!=null){
                    		showInstrucoes4.hide();
                    	}
                		
                		showInstrucoes1 = null;
                		showInstrucoes2 = null;
                		showInstrucoes3 = null;
                		showInstrucoes4 = null;
                		// With activity and instance set to null, this class no longer holds the
                		// activity; any old reference to this object now has a null activity, so a
                		// new tour must begin with getInstance.
                		activity = null;
                		instance = null;
                    }
                })
                .build();
    }
}
