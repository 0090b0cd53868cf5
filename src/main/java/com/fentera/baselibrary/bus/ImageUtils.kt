/*
 * Loads images into ImageViews through Glide and produces smaller bitmaps or files. compressImage
 * re-encodes a bitmap as JPEG at falling quality until it is about 1 MB, writes the bytes to a
 * path and recycles the bitmap. decodeScaledBitmap and decodeThumbnail decode a drawable resource,
 * scale it with a Matrix and recycle the full-size original. The bitmaps they return belong to the
 * caller.
 */
package com.fentera.baselibrary.bus

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object ImageUtils {
    @JvmField val instance = this

    fun loadImage(context: Context?, source: String?, view: ImageView?) {
        // Both context and view are force-unwrapped, so a null for either throws; memory and disk
        // caching are both turned off for this load.
        Glide.with(context!!).load(source).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).signature(NoOpCacheKey).into(view!!)
    }

    /**
     * A non-null imagePath takes priority over bitmap. If neither yields a bitmap, the !! throws. The
     * output is always JPEG.
     */
    fun compressImage(compressImagePath: String, imagePath: String?, bitmap: Bitmap?): File? {
        var bitmapTemp = bitmap
        if (imagePath != null) {
            bitmapTemp = decodeFile(imagePath)
        }
        // A bitmap passed in by the caller is recycled in the finally block below, so the caller
        // must not use it after this call.
        var bitmap = bitmapTemp!!
        val baos = ByteArrayOutputStream()
        //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        var options = 100
        // Quality starts at 100. The loop runs while size/1024 exceeds 1024, which means from
        // 1,049,600 bytes upward, because the division truncates, and stops at quality 0.
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
        //循环判断如果压缩后图片是否大于1MB,大于继续压缩
        while (baos.toByteArray().size / 1024 > 1 * 1024 && options > 0) {
            //重置baos即清空baos
            baos.reset()
            // Quality steps down by 10 each pass: 90, 80, 70, and so on down to 0.
            options -= 10
            //这里压缩options%，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
        }
        // Any existing content at compressImagePath is overwritten, and missing parent directories
        // are created first; an IOException makes the method return null.
        val file: File? = File(compressImagePath)
        try {
            if (!file!!.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
            FileOutputStream(file).use { fos ->
                fos.write(baos.toByteArray())
                fos.flush()
            }
            return file
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }finally {
            if(!bitmap.isRecycled){
                bitmap.recycle();
            }
        }
        return null
    }

    private fun decodeFile(path: String?): Bitmap? {
        return if (path.isNullOrEmpty()) null else BitmapFactory.decodeFile(path)
    }

    fun decodeScaledBitmap(r: Resources?, drawableId: Int, scale: Float = 0.90f): Bitmap {
        val options = BitmapFactory.Options()
        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, which halves decode
        // memory.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        val bmp = BitmapFactory.decodeResource(r, drawableId, options)
        // 按比例缩小图片
        val w = bmp.width
        val h = bmp.height
        val matrix = Matrix()
        matrix.postScale(scale, scale)//比例
        // With the default scale, a 1000x800 resource becomes 900x720; filter set to true smooths
        // the downscale.
        val resizeBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true)
        bmp.recycle()
        return resizeBmp
    }

    fun decodeThumbnail(res: Resources?, drawableId: Int): Bitmap {
        val bmp = BitmapFactory.decodeResource(res, drawableId)
        // 按比例缩小图片
        val w = bmp.width
        val h = bmp.height
        val matrix: Matrix = Matrix()
        // Shrinks each side to 36%: a 500x500 drawable yields a 180x180 thumbnail, decoded with
        // the default config.
        matrix.postScale(0.36f, 0.36f)//比例
        val resizeBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true)
        bmp.recycle();
        return resizeBmp;
    }
}
