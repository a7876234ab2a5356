/*
 * Shows an exercise's details: its name, HTML execution instructions, an optional observation, and
 * its images, an embedded YouTube video, or both. onCreate looks up the media views, then starts
 * LoadFullExerciseTask. The task shows a progress bar and fetches the exercise's files through the
 * training business object when the exercise is not yet marked full. When it finishes, it chooses
 * between gallery, video or both. The video plays in a WebView whose fullscreen requests open a
 * separate activity, and the page is reloaded when the dialog closes or the view is switched.
 */
package br.com.calnotia.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;
import br.com.calnotia.activity.YouTubeFullscreenActivity;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.domain.Exercise;
import br.com.calnotia.model.domain.File;

import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class ExerciseTrainDialog extends Dialog {
	private BaseActivity activity;
	private Exercise exercise;
	/**
	 * Used only by the background task, to fetch the full exercise with the logged user's token.
	 */
	private TrainingBO trainingBO;
	/**
	 * Null until createVideoContainer runs, which happens only when the exercise has a video
	 * value; dismiss checks for this.
	 */
	private WebView displayVideo;
	private RelativeLayout webViewContainer;
	private RelativeLayout galleryContainer;
	private Gallery gallery;
	private ProgressBar statusBar;
	private ProgressBar statusBarHolo;
	private View statusView;
	/**
	 * Optional note; constructors without it leave it null, which keeps the observation panel
	 * hidden.
	 */
	private String observacao;
	private TextView labelVerVideo;

	public ExerciseTrainDialog(BaseActivity context, Exercise exercise, String observacao) {
		super(context);
		this.activity = context;
		this.exercise = exercise;
		this.trainingBO = (TrainingBO) TrainingBOImp.getInstanceBO(context);
		this.observacao = observacao;
	}

	public ExerciseTrainDialog(BaseActivity context, Exercise exercise) {
		super(context);
		this.activity = context;
		this.exercise = exercise;
		this.trainingBO = (TrainingBO) TrainingBOImp.getInstanceBO(context);
	}

	public ExerciseTrainDialog(BaseActivity context, Exercise exercise, int theme) {
		super(context, theme);
		this.activity = context;
		this.exercise = exercise;
		this.trainingBO = (TrainingBO) TrainingBOImp.getInstanceBO(context);
	}

	public ExerciseTrainDialog(BaseActivity context, Exercise exercise, String observacao, int theme) {
		super(context, theme);
		this.activity = context;
		this.exercise = exercise;
		this.trainingBO = (TrainingBO) TrainingBOImp.getInstanceBO(context);
		this.observacao = observacao;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exercise_detalis);
		
		// Opcoes de imagens
		statusView = (View) findViewById(R.id.status);
		gallery = (Gallery) findViewById(R.id.gallery);
		statusBar = (ProgressBar) findViewById(R.id.statusBar);
		statusBarHolo = (ProgressBar) findViewById(R.id.statusBarHolo);
		galleryContainer = (RelativeLayout) findViewById(R.id.galleryContainer);
		
		// execute runs onPreExecute on this thread at once, so the status, gallery and progress
		// views above must already be looked up.
		new LoadFullExerciseTask(this).execute();

		activity.setDefaultFont((ViewGroup) findViewById(R.id.exerciseDetailsContainer));
		
		// Definindo o Título
		TextView headerExerciseDetails = (TextView) findViewById(R.id.headerExerciseDetails);
		headerExerciseDetails.setTypeface(activity.getDefaultFontHeader(), Typeface.BOLD);
		headerExerciseDetails.setText(exercise.getName());

		TextView labelExecucao = (TextView) findViewById(R.id.labelExecucao);
		labelExecucao.setTypeface(activity.getDefaultFontApp(), Typeface.BOLD);
		TextView exercicioExecucao = (TextView) findViewById(R.id.exercicioExecucao);
		exercicioExecucao.setText(Html.fromHtml(exercise.getExecution()));

		ImageButton btoSairDialog = (ImageButton) findViewById(R.id.btoSairDialog);
		final ExerciseTrainDialog dialog = this;
		btoSairDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Observacao aparecera SomenteSe tiver Observacao
		if (this.observacao != null && !"".equals(this.observacao.trim())) {
			LinearLayout painelObs = (LinearLayout) findViewById(R.id.painelObs);
			painelObs.setVisibility(View.VISIBLE);
			TextView labelObs = (TextView) painelObs.findViewById(R.id.labelObs);
			labelObs.setTypeface(activity.getDefaultFontApp(), Typeface.BOLD);

			TextView obs = (TextView) painelObs.findViewById(R.id.obs);
			obs.setText(this.observacao);
		}
		
		setCancelable(true);
	}

	@Override
	public void dismiss() {
		// Reloads the embedded player page before the dialog goes away; displayVideo is null when
		// no video was set up.
		if (displayVideo != null) {
			displayVideo.reload();
		}
		super.dismiss();
	}

	/**
	 * Shows the progress UI and hides the image gallery.
	 */
	private void showProgress(boolean show) {
		if (show) {
			statusView.setVisibility(View.VISIBLE);
			
			// From API 13 the holo-style bar is shown in place of the plain one; older devices
			// keep the plain bar.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
				statusBar.setVisibility(View.GONE);
				statusBarHolo.setVisibility(View.VISIBLE);
			}
			gallery.setVisibility(View.GONE);
			galleryContainer.setVisibility(View.GONE);
		} else {
			statusView.setVisibility(View.GONE);
			
			// Hiding the progress bar shows the gallery again only when the exercise has files, so
			// an exercise with none keeps the gallery area collapsed.
			if (exercise.getFiles() != null && !exercise.getFiles().isEmpty()) {
				gallery.setVisibility(View.VISIBLE);
				galleryContainer.setVisibility(View.VISIBLE);
			} else {
				gallery.setVisibility(View.GONE);
				galleryContainer.setVisibility(View.GONE);
			}
		}
	}
	
	public class LoadFullExerciseTask extends AsyncTask<Object, Integer, Object> {
		private ExerciseTrainDialog dialog;
		
		public LoadFullExerciseTask(ExerciseTrainDialog dialog) {
			this.dialog = dialog;
			
		}
		
		@Override
		protected void onPreExecute() {
			dialog.showProgress(true);
		}
		
		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				// Files are fetched at most once per Exercise object, because the flag is set and
				// later runs with the same object skip the call.
				if (!exercise.isFull()) {
					Exercise fullEx = trainingBO.getFullExercise(dialog.activity.getLoggedUser().getToken(), exercise.getId());
					exercise.setFull(true);
					exercise.setFiles(fullEx.getFiles());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * A video counts as present only when its value is non-null, non-empty and not the literal
		 * text null. Video with files fills the gallery and adds a label that toggles between
		 * them; video alone shows the video container and hides the gallery; files alone fill only
		 * the gallery.
		 */
		@Override
		protected void onPostExecute(Object result) {
			// Carregar as imagens e o vídeo
			if (exercise.getUrlVideoExecution() != null
					&& !"".equals(exercise.getUrlVideoExecution())
					&& !"null".equals(exercise.getUrlVideoExecution())
					&& exercise.getFiles() != null
					&& !exercise.getFiles().isEmpty()) {
				gallery.setAdapter(new ImageAdapter(ExerciseTrainDialog.this.activity, exercise.getFiles()));
				createVideoContainer();
				labelVerVideo = (TextView) findViewById(R.id.labelVerVideo);
				labelVerVideo.setVisibility(View.VISIBLE);
				labelVerVideo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView t = (TextView) v;
						// The label's current text holds the state: label_exibe_video means the
						// images are visible, so a click switches to the video and changes the
						// label to label_exibe_imagens, and the reverse click does the opposite.
						if (t.getText().toString().equals(getContext().getString(R.string.label_exibe_video))) {
							t.setText(R.string.label_exibe_imagens);
							webViewContainer.setVisibility(View.VISIBLE);
							galleryContainer.setVisibility(View.GONE);
							displayVideo.reload();
						} else {
							t.setText(R.string.label_exibe_video);
							webViewContainer.setVisibility(View.GONE);
							galleryContainer.setVisibility(View.VISIBLE);
							displayVideo.reload();
						}
					}
				});
			} else if (exercise.getUrlVideoExecution() != null
					&& !"".equals(exercise.getUrlVideoExecution())
					&& !"null".equals(exercise.getUrlVideoExecution())) {
				createVideoContainer();
				webViewContainer.setVisibility(View.VISIBLE);
				galleryContainer.setVisibility(View.GONE);
			} else if (exercise.getFiles() != null && !exercise.getFiles().isEmpty()) {
				gallery.setAdapter(new ImageAdapter(ExerciseTrainDialog.this.activity, exercise.getFiles()));
			}
			// Called last so the gallery visibility it sets reflects the files loaded above.
			dialog.showProgress(false);
		}
	}
	
	/**
	 * Builds an HTML page whose YouTube embed iframe uses the exercise's video value as the video
	 * id, with JavaScript enabled for the player. webViewContainer is assigned here, so callers
	 * must run this before touching that container.
	 */
	private void createVideoContainer() {
		String frameVideo = "<html style=\"padding: 0px;margin: 0px;width: auto;\"><body style=\"padding: 0px;margin: 0px;width: auto;\"><iframe style=\"padding: 0px;margin: 0px;width: 100%;\" width=\"100%\" height=\"auto\" "
				+ "src=\"https://www.youtube.com/embed/"
				+ exercise.getUrlVideoExecution()
				+ "?controls=1&rel=0&showinfo=0\" "
				+ "frameborder=\"0\" allowfullscreen></iframe></body></html>";
		displayVideo = (WebView) findViewById(R.id.webView);
		displayVideo.setWebChromeClient(new FullScreenClient());
		displayVideo.getSettings().setJavaScriptEnabled(true);
		displayVideo.loadDataWithBaseURL(null, frameVideo, "text/html", "utf-8", null);
		webViewContainer = (RelativeLayout) findViewById(R.id.webViewContainer);
	}

	/**
	 * Handles the player's fullscreen request by starting YouTubeFullscreenActivity with the video
	 * id and exercise name under request code 1, instead of showing the custom view, then reloads
	 * and hides the inline player; onHideCustomView brings it back.
	 */
	class FullScreenClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			Intent intent = new Intent(activity, YouTubeFullscreenActivity.class);
			intent.putExtra("video", exercise.getUrlVideoExecution());
			intent.putExtra("title", exercise.getName());
			activity.startActivityForResult(intent, 1);
			displayVideo.reload();
			displayVideo.setVisibility(View.GONE);
		}

		@Override
		public void onHideCustomView() {
			if (displayVideo != null) {
				displayVideo.reload();
				displayVideo.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Non-static so it can use the outer activity to turn each File's content into a bitmap.
	 * getView builds a new ImageView on every call without reusing convertView, and getItem
	 * returns the position rather than a file.
	 */
	public class ImageAdapter extends BaseAdapter {
		private List<File> files = null;
		private Context mContext;

		public ImageAdapter(Context c, List<File> images) {
			mContext = c;
			files = images;
		}

		public int getCount() {
			return files.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
			i.setImageBitmap(activity.getImageBitmap(files.get(position).getFile()));
			i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.image_hight)));
			return i;
		}
	}
	
	/**
	 * Same layout as ImageAdapter, but for bitmaps already in memory, sized by the image_hight2
	 * dimension read through the given context, so it needs no dialog instance.
	 */
	public static class ImageBitmapAdapter extends BaseAdapter {
		private List<Bitmap> files = null;
		private Context mContext;

		public ImageBitmapAdapter(Context c, List<Bitmap> images) {
			mContext = c;
			files = images;
		}

		public int getCount() {
			return files.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
			i.setImageBitmap(files.get(position));
			i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.image_hight2)));
			return i;
		}
	}
}
