/*
 * Shows images in ImageView widgets. It first checks the shared ImageBitmapCache under the URL's
 * last path segment, and only on a miss starts a background download. A pending download is tied
 * to its view by a placeholder drawable that weakly references the task. A later request for the
 * same view reads that drawable and either cancels a task fetching a different URL or leaves alone
 * one fetching the same URL. The task fetches over HTTP, decodes the image and redraws it with
 * 15-pixel rounded corners. It then caches the result and sets it on the view, if the view is
 * still reachable. Empty URLs and most failures fall back to a bundled default drawable.
 */
package com.lorvirel.edu.tvplayer.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.lorvirel.edu.tvplayer.R;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 图片下载加载类
 */
public class ImageDownloader
{
    private static final String TAG = "ImageDownloader";
    private Context mContext;

    /**
     * Passed to loadDefalultImage on each fallback; that method's body picks the same drawable
     * whatever value it receives.
     */
    private String typFlag;

    /**
     * 构造方法 初始化上下文
     * 
     * @param context
     * @param typFlag
     */
    public ImageDownloader(Context context, String typFlag)
    {
        mContext = context;
        this.typFlag = typFlag;
    }

    /**
     * 图片下载
     * 
     * @param url 图片路径
     * @param imageView 展示imageView
     */
    public void download(String url, ImageView imageView)
    {

        String name = StringFormatUtil.getIconName(url);
        Bitmap bitmap = ImageBitmapCache.getBitmapFromCache(name);

        if (bitmap == null)
        {
            forceDownload(url, imageView);
        }
        else
        {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 下载处理的逻辑方法，如果受影响的控件中没有下载发回true,那么新建线程下载，
     * 如果受影响的控件正在下载 其他的url 则调用cancelPotentialDownload(url, imageView);方法取消上一次的下载任务
     * 
     * @param url
     * @param imageView
     */
    private void forceDownload(String url, ImageView imageView)
    {
        // An empty or null URL sets the default image right away, on the calling thread, and does
        // not touch the cache.
        if (url == null || url.equalsIgnoreCase(""))
        {
            try
            {
                imageView.setImageBitmap(loadDefalultImage(typFlag));
            }
            catch (Resources.NotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else if (cancelPotentialDownload(url, imageView))
        {
            try
            {
                // The placeholder must be on the view before execute, so that the next call for
                // this view can find the task through getBitmapDownloaderTask.
                GetImageTask bitmapDownloaderTask = new GetImageTask(imageView);
                DownloadedDrawable downloadedDrawable = new DownloadedDrawable(bitmapDownloaderTask);
                imageView.setImageDrawable(downloadedDrawable);
                // If the executor refuses the task, the exception is swallowed and the view keeps
                // the transparent placeholder.
                bitmapDownloaderTask.execute(url);
            }
            catch (RejectedExecutionException e)
            {

            }
        }
    }

    /**
     * 判断当前有个ImageView是否有下载任务，如果有，则取消
     * 
     * @param url
     * @param imageView
     * @return boolean 当前下载的图标与本次下载不同时，返回true, 其他情况下返回false
     */
    private static boolean cancelPotentialDownload(String url, ImageView imageView)
    {
        // Returns true, meaning a new download should start, when the view has no live task or its
        // task has a different URL, which is then cancelled. It returns false only when the same
        // URL is already being fetched.
        GetImageTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null)
        {
            String bitmapUrl = bitmapDownloaderTask.url;
            // The task's url is set only inside doInBackground. A task that is queued but not yet
            // running therefore has a null url and is cancelled even when it was started for this
            // same URL.
            if (bitmapUrl == null || (!bitmapUrl.equals(url)))
            {
                bitmapDownloaderTask.cancel(true);
            }
            else
            {
                return false;
            }
        }
        return true;
    }

    /**
     * 如果没有绑定下载任务，则返回null
     * 
     * @param imageView 当前ImageView
     * @return GetImageTask 当前ImageView绑定的下载图标的任务
     */
    private static GetImageTask getBitmapDownloaderTask(ImageView imageView)
    {
        if (imageView != null)
        {
            // Any drawable other than the placeholder, such as a finished bitmap, means the view
            // has no pending task.
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedDrawable)
            {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }

    /**
     * 加载默认的图片，如果没有加载到任何图片就用这个图片作为默认图片
     * 
     * @return Bitmap 默认的图片
     * @throws Resources.NotFoundException
     * @throws IOException
     */
    private Bitmap loadDefalultImage(String typeFlag) throws Resources.NotFoundException, IOException
    {
        Bitmap bitmap = null;
        int currId = -1;
        if (mContext != null)
        {
            // A null context yields a null bitmap, because currId stays -1.
            currId = R.drawable.edu_tvplayer_default_img;
        }
        if (currId != -1)
        {
            bitmap =
                CommonUtil
                    .InputStreamToBitmap(mContext.getResources().openRawResource(currId));
        }
        return bitmap;
    }

    /**
     * 下载图片专用的Drawable，持有下载任务的弱引用
     */
    static class DownloadedDrawable extends ColorDrawable
    {
        /**
         * The weak reference keeps the placeholder from holding the task alive. Once the task is
         * collected, this returns null and the view counts as idle.
         */
        private final WeakReference<GetImageTask> taskRef;

        public DownloadedDrawable(GetImageTask bitmapDownloaderTask)
        {
            taskRef = new WeakReference<GetImageTask>(bitmapDownloaderTask);
        }

        public GetImageTask getBitmapDownloaderTask()
        {
            return taskRef.get();
        }
    }

    /**
     * 通过网络端获取图标信息
     */
    class GetImageTask extends AsyncTask<String, Void, Bitmap>
    {
        /**
         * Set on the background thread and read on the UI thread by onPostExecute and
         * cancelPotentialDownload. It stays null until doInBackground starts.
         */
        private String url;
        /**
         * A weak reference, so that a running download does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewRef;

        public GetImageTask(ImageView imageView)
        {
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params)
        {
            Bitmap bitmap = null;
            try
            {
                url = params[0];
                // Only the first parameter is used. Any exception escaping downloadBitmap is
                // swallowed, and the result is null.
                bitmap = downloadBitmap(url);
            }
            catch (Exception ex)
            {
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            // Cancelled results are neither cached nor shown.
            if (isCancelled())
            {
                bitmap = null;
            }
            if (bitmap != null)
            {
                // Uses the same key as download(), so the next request for this URL is served from
                // the cache. A default image returned after a failure is also cached under that
                // key.
                String name = StringFormatUtil.getIconName(url);
                ImageBitmapCache.addBitmap2Cache(name, bitmap);
            }

            if (imageViewRef != null)
            {
                ImageView imageView = imageViewRef.get();
                if (imageView != null)
                {
                    // On a null result the view keeps whatever it already shows, usually the
                    // placeholder.
                    if (bitmap != null)
                    {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }

        /**
         * 下载bitmap，并处理为圆角图片
         * 
         * @param url
         * @return Bitmap
         */
        Bitmap downloadBitmap(String url)
        {
            Bitmap RoundCornerbitmap = null;
            if (url == null || url.equalsIgnoreCase("") || (!url.contains("http://")))
            {
                return RoundCornerbitmap;
            }

            // A new client is created for every image and closed in the outer finally.
            final HttpClient client = AndroidHttpClient.newInstance("Android");
            try
            {
                final HttpGet getRequest = new HttpGet(url);
                HttpResponse response = client.execute(getRequest);
                final int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK)
                {
                    Log.w(TAG, "Error " + statusCode + " while retrieving bitmap from " + url);
                    // A non-200 reply gives the default image without rounded corners.
                    return loadDefalultImage(typFlag);
                }
                final HttpEntity entity = response.getEntity();
                if (entity != null)
                {
                    InputStream inputStream = null;
                    try
                    {
                        inputStream = entity.getContent();
                        final BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inDensity = 0;
                        // RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888. inSampleSize 1
                        // decodes at full size.
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        opts.inSampleSize = 1;
                        opts.inJustDecodeBounds = false;
                        // decodeStream returns null for data it cannot decode. bitmap.getWidth
                        // then throws NullPointerException, which none of the inner catches
                        // handle: the inner finally closes the stream, and the outer catch for
                        // Exception loads the default image.
                        final Bitmap bitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream), null,
                            opts);

                        // The copy must be ARGB_8888 because the corners need an alpha channel. A
                        // 200x100 image, for example, takes 80,000 bytes here.
                        RoundCornerbitmap =
                            Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(RoundCornerbitmap);
                        final int color = 0xff424242;
                        final Paint paint = new Paint();
                        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        final RectF rectF = new RectF(rect);
                        final float roundPx = 15;
                        paint.setAntiAlias(true);
                        canvas.drawARGB(0, 0, 0, 0);
                        paint.setColor(color);
                        // Only the opaque alpha of this color matters: it marks the rounded area
                        // the next step keeps.
                        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                        // SRC_IN draws the source only where the destination already has alpha.
                        // Pixels outside the rounded rectangle stay transparent.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(bitmap, rect, rect, paint);
                        return RoundCornerbitmap;
                    }
                    catch (OutOfMemoryError oome)
                    {
                        // Aborting releases the connection before the finally closes the stream
                        // and consumes the entity.
                        getRequest.abort();
                        Log.w(TAG, "OutOfMemoryError while retrieving bitmap from " + url, oome);
                    }
                    catch (SocketException se)
                    {
                        getRequest.abort();
                        Log.w(TAG, "SocketTimeoutException while retrieving bitmap from " + url, se);
                    }
                    catch (SocketTimeoutException ste)
                    {
                        getRequest.abort();
                        Log.w(TAG, "OutOfMemoryError while retrieving bitmap from " + url, ste);
                    }
                    finally
                    {
                        if (inputStream != null)
                        {
                            inputStream.close();
                        }
                        // Consuming the entity lets the client release the connection. It runs on
                        // success as well as on failure.
                        entity.consumeContent();
                    }
                    // 下载或解码失败时不返回半成品图片
                    return null;
                }
            }
            catch (HttpHostConnectException hhce)
            {
                // HttpHostConnectException is a subclass of ConnectException, which is in turn an
                // IOException. The more specific catches must stay above the broader ones, or the
                // compiler rejects the unreachable catch blocks. These outer catches also see
                // IOException thrown by loadDefalultImage at the non-200 return.
                Log.w(TAG, "HttpHostConnectException while retrieving bitmap from " + url, hhce);
                try
                {
                    RoundCornerbitmap = loadDefalultImage(typFlag);
                }
                catch (Resources.NotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            catch (ConnectException ce)
            {
                Log.w(TAG, "ConnectException while retrieving bitmap from " + url, ce);
                try
                {
                    RoundCornerbitmap = loadDefalultImage(typFlag);
                }
                catch (Resources.NotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            catch (IOException e)
            {
                Log.w(TAG, "I/O error while retrieving bitmap from " + url, e);
                try
                {
                    RoundCornerbitmap = loadDefalultImage(typFlag);
                }
                catch (Resources.NotFoundException e2)
                {
                    e2.printStackTrace();
                }
                catch (IOException e2)
                {
                    e2.printStackTrace();
                }
            }
            catch (IllegalStateException e)
            {
                // Each fallback replaces the result with the default image. If that load itself
                // fails, the result stays null.
                Log.w(TAG, "IllegalStateException Incorrect URL: " + url);
                try
                {
                    RoundCornerbitmap = loadDefalultImage(typFlag);
                }
                catch (Resources.NotFoundException e1)
                {
                    e1.printStackTrace();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
            catch (Exception e)
            {
                Log.w(TAG, "Error while retrieving bitmap from " + url, e);
                try
                {
                    RoundCornerbitmap = loadDefalultImage(typFlag);
                }
                catch (Resources.NotFoundException e2)
                {
                    e2.printStackTrace();
                }
                catch (IOException e2)
                {
                    e2.printStackTrace();
                }
            }
            finally
            {
                // Closing releases the client's connection manager on every path, including the
                // early returns.
                if ((client instanceof AndroidHttpClient))
                {
                    ((AndroidHttpClient)client).close();
                }
            }
            // This is the default image after an outer failure, or null.
            return RoundCornerbitmap;
        }
    }

    /**
     * InputStream 的一个包装类，重写了 InputStream的skip方法
     */
    private static class FlushedInputStream extends FilterInputStream
    {
        /**
         * Wraps the response stream so that decodeStream's skip calls move forward the full count
         * requested.
         */
        public FlushedInputStream(InputStream inputStream)
        {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException
        {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n)
            {
                // The underlying skip may return 0 before the end of the stream. Reading one byte
                // forces progress. For example, with n=10, skips of 4 and then 0 followed by one
                // read give 5, and the loop continues. Fewer than n bytes are returned only at
                // EOF.
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L)
                {
                    int b = read();
                    if (b < 0)
                    {
                        // we reached EOF 文件尾
                        break;
                    }
                    else
                    {
                        bytesSkipped = 1; // we read one byte
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }
}
