/*
 * Supplies images for Html's img tags. Sources prefixed with local: resolve at once to drawable
 * resources in the app package. Any other source is fetched over HTTP with OkHttp in an AsyncTask.
 * For remote images, getDrawable returns an empty placeholder immediately. When the download
 * finishes, the decoded drawable is put into the placeholder, the placeholder's bounds are sized
 * to it, and the host view is invalidated so the text redraws with the image.
 */
package com.dalvotix.view.toastbar.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HtmlImageGetter implements Html.ImageGetter{
	Context context;
	View view;

	public HtmlImageGetter(View view, Context context) {
		this.context = context;
		this.view = view;
	}

	public int getResourceId(Context context, String name, String folder) {
		// Returns 0 for a null context or empty name. The local: prefix is stripped, so
		// local:ic_star looks up the drawable named ic_star, and getIdentifier also gives 0 when
		// nothing matches.
		if (context == null || name == null || name.isEmpty())
			return 0;
		if (name.startsWith("local:")) {
			name = name.substring("local:".length());
		}

		return context.getResources().getIdentifier(name, folder, context.getPackageName());
	}

	@Override
	public Drawable getDrawable(String source) {
		if (source.startsWith("local:")) {
			int id = getResourceId(context, source, "drawable");
			Drawable drawable = context.getResources().getDrawable(id);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}

		// The placeholder keeps empty bounds until loading succeeds.
		DelegatingDrawable drawable = new DelegatingDrawable();
		DrawableLoadTask task = new DrawableLoadTask(drawable);
		task.execute(source);

		return drawable;
	}

	public class DrawableLoadTask extends AsyncTask<String, Void, Drawable> {

		DelegatingDrawable target;

		public DrawableLoadTask(DelegatingDrawable target) {
			this.target = target;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			return loadFirst(params);
		}

		/**
		 * Only the first source is loaded; any further parameters are ignored.
		 */
		protected Drawable loadFirst(String... params) {
			String source = params[0];
			return loadDrawable(source);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			applyDrawable(result);
		}

		/**
		 * Apply single Drawable
		 */
		protected void applyDrawable(Drawable drawable) {
			// A failed load leaves the placeholder empty and the view untouched.
			if (drawable == null)
				return;

			// Bounds go on the placeholder because it is the object the text holds.
			target.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			target.drawable = drawable;
			view.invalidate();
		}

		public Drawable loadDrawable(String source) {
			InputStream is = null;
			Drawable drawable = null;
			try {
				is = openStream(source);

				BitmapFactory.Options opt = new BitmapFactory.Options();
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				// These options reach only the pre-KitKat branch below.
				opt.inDensity = metrics.densityDpi;

				drawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
						? Drawable.createFromStream(is, source)
						: Drawable.createFromResourceStream(
								context.getResources(), new TypedValue(), is, source, opt);

				// If decoding returned null, this throws; like every failure in the block it is
				// caught, so the method returns null.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			} catch (Exception e) {
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return drawable;
		}

		/**
		 * execute() blocks until the response arrives, so this runs only from doInBackground. A
		 * response without a body gives a null stream.
		 */
		private InputStream openStream(String source) throws Exception {
			OkHttpClient client = new OkHttpClient.Builder()
					.build();
			Request request = new Request.Builder()
					.url(source).build();
			Response response = client.newCall(request).execute();
			ResponseBody responseBody = response.body();
			if(null != responseBody){
				return responseBody.byteStream();
			}
			return null;
		}
	}

}
