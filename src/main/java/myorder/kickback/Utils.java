/*
 * Static helpers for an ordering app: they convert dates to and from yyyyMMdd integers, read and
 * copy asset and disk files, format cents as comma-grouped dollar strings, do simple card and
 * phone checks, decode images at a reduced sample size, and build a venue tree from parsed plist
 * data. The methods keep no state of their own; the file-path helpers build paths under
 * SharedData.ROOT_PATH. Most I/O helpers catch their own IOException and return null or an empty
 * string, so callers must check results instead of catching.
 */
package myorder.kickback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import myorder.kickback.data.AdData;
import myorder.kickback.data.OrderInputData;
import myorder.kickback.data.PaymentMethodData;
import myorder.kickback.data.PlistElement;
import myorder.kickback.data.SharedData;
import myorder.kickback.data.VenueData;

import org.xml.sax.InputSource;

public class Utils
{
	private static final String TAG = "Utils";
	
	/**
	 * Only the length is checked, so any ten or more characters pass, digits or not.
	 */
	public static boolean isValidPhoneNumber(String phoneNumber)
	{
		if (phoneNumber.length() >= 10)
			return true;
		return false;
	}

	/**
	 * An existing path returns at once. The exception is thrown only when mkdirs fails to create
	 * the missing directories.
	 */
	public static void createDirectory(String path) throws Exception
	{
		File galleryFileDir = new File(path);
		if (!galleryFileDir.exists())
		{
			if (!galleryFileDir.mkdirs())
			{
				throw new Exception("Please insert sd card");
			}
		}
	}

	public static boolean isPortrait(Context ctx)
	{
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// A square display counts as not portrait.
		return (display.getWidth() < display.getHeight());
	}
	
	/**
	 * Builds the digits as text: month index 2 and day 5 append "03" and "05" after the year,
	 * giving year*10000 + 305. A null calendar gives 0.
	 */
	public static int CalenderToInteger(Calendar cal) {
		if (cal == null)
			return 0;

		StringBuffer resString = new StringBuffer();
		resString.append(String.valueOf(cal.get(Calendar.YEAR)));

		int month = cal.get(Calendar.MONTH) + 1;

		if (month < 10)
			resString.append('0');
		resString.append(month);

		int date = cal.get(Calendar.DATE);
		if (date < 10)
			resString.append('0');
		resString.append(date);

		return Integer.parseInt(resString.toString());
	}
	
	public static Calendar IntegerToCalendar(int date) {
		String resString = String.valueOf(date);
		// Only eight-digit values are accepted. Anything else, such as a year below 1000, returns
		// null.
		if (resString.length() != 8)
			return null;

		// getInstance starts at the current moment, so the returned calendar keeps today's time of
		// day; only the date fields are set.
		Calendar cal = Calendar.getInstance();

		int year = Integer.parseInt(resString.substring(0, 4));

		String monthString = resString.substring(4, 6);
		if (monthString.charAt(0) == '0')
			monthString = monthString.substring(1);
		int month = Integer.parseInt(monthString);

		String dateString = resString.substring(6, 8);
		if (dateString.charAt(0) == '0')
			dateString = dateString.substring(1);
		int dd = Integer.parseInt(dateString);

		// Calendar months are zero-based, so the stored month 1..12 is shifted down.
		cal.set(year, month - 1, dd);

		return cal;
	}
	
	public static String padInteger(int data) {
		// Values below 10 get one leading zero, so 7 becomes "07".
		if (data >= 10)
			return String.valueOf(data);
		else
			return "0" + String.valueOf(data);
	}
	public static InputSource getInputSourceAssetFile(Context ctx, String filePath)
	{
		InputSource source;
		try {
			// The InputSource wraps the open asset stream. Closing it after parsing is left to the
			// caller; null is returned if the asset cannot be opened.
			source = new InputSource(ctx.getAssets().open(filePath));
		} catch (IOException e) {
			source = null;
			e.printStackTrace();
		}
		return source;
	}

	public static InputSource getInputSourceFile(String filePath)
	{
		InputSource source;
		try {
			source = new InputSource(new FileInputStream(filePath));
		} catch (IOException e) {
			source = null;
			e.printStackTrace();
		}
		return source;
	}
	
	public static String getStringFromAssetFile(Context ctx, String filePath)
	{
		String result;
		try {
			InputStream in = ctx.getAssets().open(filePath);
			// The bytes are decoded with the platform default charset.
			result = new String(ReadBytes(in));
			in.close();
		} catch (IOException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	
	public static void copyAssetFile(Context ctx, String assetSource, String destination) throws IOException
	{
		Log.d(TAG, "copyAssetFile assetSource=" + assetSource + ", destination=" + destination);
		// Unlike the other asset readers, this method lets IOException reach the caller. An
		// existing destination file is overwritten.
		InputStream in = ctx.getAssets().open(assetSource);
		byte[] data = ReadBytes(in);
		in.close();
		
		if (data != null)
		{
			File file = new File(destination);
			if (!file.exists())
				file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		}
	}
	public static String readFileString(String path)
	{
		String result;
		try {
			FileInputStream input = new FileInputStream(path);
			result = new String(ReadBytes(input));
			input.close();
		} catch (IOException e) {
			// Failure yields an empty string here, while getStringFromAssetFile yields null.
			result = "";
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * Sizes the buffer from available() and then reads until that many bytes have arrived. An
	 * empty stream gives a zero-length array, because the single pass reads 0 bytes and the loop
	 * stops. An IOException gives null.
	 */
	public static byte[] ReadBytes(InputStream inputStream)
	{
		byte[] bytes;
		try {
			int bytesToRead = inputStream.available();
			bytes = new byte[bytesToRead];
			
			int offset = 0;
			do
			{
				int readLen = inputStream.read(bytes, offset, bytesToRead);
				offset += readLen;
				bytesToRead -= readLen;
			} while (bytesToRead > 0);
		} catch (IOException e) {
			
			bytes = null;
			e.printStackTrace();
		}
		return bytes;
	}
	private static String getDirectoryPath(String file) {
		// Returns the text before the last slash, so "/a/b.txt" gives "/a". With no slash, or only
		// a leading one, the input comes back unchanged.
		int pos = file.lastIndexOf("/");
		String result = file;
		if (pos > 0)
			result = file.substring(0, pos);
		return result;
	}
	/**
	 * Writes the raw bytes to the given file, creating its directory if needed.
	 */
	public static boolean writeBytesToFile(byte[] raw, String fileOut) {
		Log.d(TAG, "writeBytesToFile " + fileOut);
		boolean result = true;
		try {
			// The parent directory is derived from the path text, not from File.getParent.
			File f = new File(getDirectoryPath(fileOut));
			if (!f.exists())
				f.mkdirs();
			// If the directory still cannot be created, nothing is written and the method
			// returns false.
			if (f.exists()) {
				FileOutputStream fout = new FileOutputStream(fileOut);
				try {
					fout.write(raw);
					fout.flush();
				} finally {
					fout.close();
				}
			} else
				result = false;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}
	
	public static Bitmap getImageFromAsset(Context ctx, String filePath)
	{
		Bitmap result;
		try {
			InputStream in = ctx.getAssets().open(filePath);
			// decodeStream can return null for data it cannot decode, so a null result does not
			// always mean the asset is missing.
			result = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getImageUrl(String url)
	{
		// A value that already contains the scheme is used as is. Otherwise it is treated as a
		// relative name under the fixed image base.
		if (url.contains("http://"))
			return url;
		else
			return "http://images.example/" + url;
	}
	
	public static String getCacheFilePath(String file)
	{
		final int startSlash = file.indexOf("http://");
		String result;
		if (startSlash < 0)
		{
			result = SharedData.ROOT_PATH + file;
		}
		else
		{
			int startPos = startSlash + "http://".length() + 1;
			int index = file.indexOf("/", startPos);
			if (index >= 0)
				result = SharedData.ROOT_PATH + file.substring(index+1);
			else
				result = SharedData.ROOT_PATH + file.substring(startPos);
		}
		
		return result;
	}
	
	public static float calculateGrossSales(Vector<OrderInputData> order)
	{
		float grossSales = 0;
		for (int i=0; i < order.size();i++)
		{
			// monetary_value is in cents. A quantity of 3 at 250 adds 7.5 to the total.
			float monetaryValue = order.elementAt(i).mRefOrderItemData.monetary_value/100.0f;
			grossSales += order.elementAt(i).mTotal*monetaryValue;
		}
		return grossSales;
	}
	
	public static String getCreditInDollar(int i)
	{
		// 123456 cents becomes "$1,234.56".
		return "$" + FormatFloatToString(i/100.0f);
	}
	
	public static String FormatFloatToString(float fSize)
	{
		final String regex = "\\.";
		// Rounds to two places, then splits the text at the dot into integer and fraction parts.
		String[] s = String.valueOf(Round(fSize, 2)).split(regex);
		 
		int count = 0;
		//Loop and place a comma an interval of 3
		int length = s[0].length();
		// Walks the integer digits from the right and inserts a comma after every third digit. For
		// "1234", the count reaches 3 at n=1, giving "1,234".
		for(int n = length - 1; n > 0; n--)
		{
			count++;
			if(count >= 3){
				s[0] = s[0].substring(0, n) + "," + s[0].substring(n);
				count = 0;
			}
		}
		 
		if(s.length > 0)
		{
			 // A single fraction digit is padded, so 1234.5 prints as "1,234.50".
			 if (s[1].length() < 2)
				 s[1] = s[1] + "0";
			 return s[0] + "." + s[1];
		}
			
		else 
			return s[0] + ".00";
	}
	
	static float Round(float Rval, int Rpl) {
		  float p = (float)Math.pow(10,Rpl);
		  // Scales the value, rounds to the nearest whole number, then scales back: 1.237 becomes
		  // 123.7, then 124, then 1.24.
		  float tmp = Math.round(Rval * p);
		  return tmp/p;
		}
	
	public static Vector<String> splitPipe(String data)
	{
		// Empty segments between pipes are kept: "a||b" gives "a", "" and "b". Segments equal to
		// the two placeholder labels are skipped when a pipe follows them.
		Vector<String> res = new Vector<String>(1,1);
		int start = 0;
		for (int i=0; i < data.length(); i++)
		{
			
			if (data.charAt(i) == '|')
			{
				String newVal = data.substring(start, i);
				if (!newVal.equals("- Select -") && !newVal.equals("@ Entrance"))
					res.add(newVal);
				start = i+1;
			}
		}
		// Adds the text after the last pipe; a trailing pipe adds nothing.
		if (start < data.length())
			res.add(data.substring(start));
		
		return res;
	}

	public static float GetValueFloat(EditText et) {
		float tipType = 0f;
		try
		{
			String tipTypeStr = et.getText().toString();
			// A percent sign is stripped only when the field carries a tag. "15%" gives 15 with a
			// tag and 0 without one, since any parse failure leaves the default 0.
			if (et.getTag() != null && tipTypeStr.contains("%"))
				tipTypeStr = tipTypeStr.replace("%", "");
			tipType = Float.parseFloat(tipTypeStr);
		}
		catch(Exception e)
		{
		}
		return tipType;
	}
	
	public static boolean IsValidCreditCardNumber(String ccNumber)
	{
		// Only exactly sixteen characters are checked. Any non-digit makes parseInt throw
		// NumberFormatException.
		if (ccNumber.length() == 16)
		{
			boolean result = false;
			
			int[] row1 = new int[8];
			int[] row2 = new int[8];
			
			for (int i=0; i < ccNumber.length(); i++)
			{
				if (i % 2 == 0)
				{
					// Digits at even positions from the left are doubled, and results of 10 or
					// more have 9 taken off, so 7 becomes 14 and then 5. The number is valid when
					// the sum of all sixteen values is a multiple of 10.
					row1[i/2] = Integer.parseInt(ccNumber.substring(i, i+1)) * 2;
					if (row1[i/2] >= 10)
						row1[i/2] -= 9;
				}
				else
				{
					row2[(i-1)/2] = Integer.parseInt(ccNumber.substring(i, i+1));
				}
			}
			
			int sum = 0;
			
			for (int i =0; i < 8; i++)
			{
				sum += row1[i];
				sum += row2[i];
			}
			
			if (sum % 10 == 0)
				result = true;
			return result;
		}
		
		return false;
	}

	public static boolean validateCC(String t, String ccNum)
	{
		// Spaces and dashes are removed first, so grouped input such as "4111-1111 ..." is
		// measured and checked as bare digits.
		ccNum = ccNum.replace(" ", "");
		ccNum = ccNum.replace("-", "");

		if (ccNum.length() < 14)
			return false;
		if (ccNum.length() > 16)
			return false;

		String subStr;
		// Visa
		if (t.equals("VISA"))
		{
			subStr = ccNum.substring(0, 1);
			if (Integer.parseInt(subStr) == 4)
				return true;
		}
		else if (t.equals("MC"))
		{
			subStr = ccNum.substring(0, 2);
			if (Integer.parseInt(subStr) >= 51 && Integer.parseInt(subStr) <= 55)
				return true;
		}
		else if (t.equals("AMEX"))
		{
			subStr = ccNum.substring(0, 2);
			if (Integer.parseInt(subStr) == 34 || Integer.parseInt(subStr) == 37)
				return true;
		}
		else if (t.equals("DISC"))
		{
			subStr = ccNum.substring(0, 4);
			if (Integer.parseInt(subStr) == 6011)
				return true;
		}

		return false;
	}
	
	public static int removePadding(String val)
	{
		// Only one leading zero is removed, so "07" gives 7.
		if (val.charAt(0)=='0')
			return Integer.parseInt(val.substring(1));
		else
			return Integer.parseInt(val);
	}
	
	public static String addPadding(String val)
	{
		if (val.length()==1)
			return "0"+val;
		else
			return val;
	}
	
	public static Bitmap ResizeIcon(String iconFilePath)
	{
		Bitmap mImageBitmap = null;
		File f = new File(iconFilePath);
		if (!f.exists())
			return null;
		long imgSize = f.length();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The sample size grows with the file size: a 180000-byte file gives 3, and odd values
		// drop to the even number below, so 2. Files under 100000 bytes decode at full size.
		options.inSampleSize = (int)(imgSize/50000);
		if(options.inSampleSize <= 1)
			options.inSampleSize = 1;
		else
			if(options.inSampleSize%2 != 0)
				options.inSampleSize -= 1;
		mImageBitmap = BitmapFactory.decodeFile(iconFilePath, options);
		return mImageBitmap;
	}
	
	public static Bitmap ResizeLowQuality(String iconFilePath)
	{
		Bitmap mImageBitmap = null;
		File f = new File(iconFilePath);
		if (!f.exists())
			return null;
		long imgSize = f.length();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The same scheme as ResizeIcon with twice the divisor, so a 180000-byte file decodes at
		// sample size 1.
		options.inSampleSize = (int)(imgSize/100000);
		if(options.inSampleSize <= 1)
			options.inSampleSize = 1;
		else
			if(options.inSampleSize%2 != 0)
				options.inSampleSize -= 1;
		mImageBitmap = BitmapFactory.decodeFile(iconFilePath, options);
		return mImageBitmap;
	}
	
	/**
	 * First pass: each plist element becomes a VenueData, and any "banner_ads" and
	 * "payment_methods" arrays are parsed into its bannerList and paymentMethods. Second pass:
	 * venues are split by is_parent_venue, and each child is nested under the first parent whose
	 * venue_id equals its parent_venue_id. The result lists parents in input order, followed by
	 * children that found no parent.
	 */
	public static Vector<VenueData> getVenueFromBigArrayPList(PlistElement venusRecords)
	{
		Vector<VenueData> venueResult = new Vector<VenueData>(1,1);
		for (int i=0; i < venusRecords.mArray.size(); i++)
		{
			PlistElement curr = venusRecords.mArray.elementAt(i);

			VenueData venue = new VenueData();
			venue.parseDataFromPlist(curr);
			Log.d(TAG, "#" + i + " " + venue.toString());
			
			venueResult.add(venue);
			
			PlistElement bannerElement = curr.getObjectFromArray("banner_ads");
			if (bannerElement != null)
			{
				for (int j=0; j < bannerElement.mArray.size(); j++)
				{
					AdData ban = new AdData();
					ban.parseDataFromPlist(bannerElement.mArray.elementAt(j));
					Log.d(TAG, "Adban #" + j + " " + ban.toString());
					venue.bannerList.add(ban);
				}
			}
			
			PlistElement paymentElement = curr.getObjectFromArray("payment_methods");
			if (paymentElement != null)
            {
                for (int j=0; j < paymentElement.mArray.size(); j++)
                {
                    PaymentMethodData payment = new PaymentMethodData();
                    payment.parseDataFromPlist(paymentElement.mArray.elementAt(j));
                    Log.d(TAG, "PaymentMethod #" + j + " " + payment.toString());
                    venue.paymentMethods.add(payment);
                }
            }
		}
		
		Vector<VenueData> parentVenue = new Vector<VenueData>(1,1);
		Vector<VenueData> childVenue = new Vector<VenueData>(1,1);
		
		for (int i=0; i < venueResult.size();i++)
		{
			VenueData currVenue = venueResult.elementAt(i);
			if (currVenue.is_parent_venue)
				parentVenue.add(currVenue);
			else
				childVenue.add(currVenue);
		}
		
		// attach each child venue to its parent; unmatched children stay at top level
		for (int i=0; i < childVenue.size(); i++)
		{
			for (int j=0; j < parentVenue.size(); j++)
			{	
				if (childVenue.elementAt(i).parent_venue_id == parentVenue.elementAt(j).venue_id)
				{
					parentVenue.elementAt(j).mChildVenueData.add(childVenue.elementAt(i));
					// After a child is removed, the next child shifts into index i, so i is
					// stepped back to avoid skipping it.
					childVenue.remove(i);
					i--;
					break;
				}
			}
		}
		
		venueResult.clear();
		venueResult.addAll(parentVenue);
		venueResult.addAll(childVenue);
		
		return venueResult;
	}
	
	public static Calendar getCalendarFromUTC(String date) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
		try {
			// The pattern needs a zone name after the seconds. On a parse failure the calendar
			// still holds the current time.
			cal.setTime(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal;
	}
	
	public static String formatOrderDateString(Calendar cal)
	{
		// Uses a 12-hour clock with an AM/PM marker.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy hh:mm a");
		return sdf.format(cal.getTime());
	}
	
	/**
	 * Deletes depth-first, so each directory is emptied before its own delete. A null listing is
	 * skipped, and failed deletes are ignored.
	 */
	public static void deleteFiles(File f) {
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++)
					deleteFiles(files[i]);
			}
		}
		f.delete();
	}
}
