/*
 * Static helpers for talking to the web service. getResponse maps a three-letter reply prefix to a
 * numeric status, and the Base64 pair swaps '+' for '|' so each reverses the other. The file also
 * splits delimited server strings, converts text between character sets, and formats timestamps
 * relative to now. The only state is the public static status keys and codes; they are not final,
 * and getResponse reads them on every call.
 */
package com.pelderex.traps.utils;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Esta clase realiza diferentes acciones y se puede utilizar para varias aplicaciones
 *
 */
@SuppressLint("NewApi")
public class Utils {
	
	/**
	 * Matched against the first three characters of a reply in getResponse; each key pairs with
	 * the int code of the same name below.
	 */
	public static String SUCCESS_KEY = "suc";
	public static String ERROR_KEY = "err";
	public static String NONE_KEY = "non";
	public static String BLOCKED_KEY = "blo";
	public static String PENDING_KEY = "pen";
	public static String UPDATE_KEY = "upd";
	public static int SUCCESS = 1;
	public static int ERROR = 2;
	public static int NONE = 3;
	public static int BLOCKED = 4;
	public static int PENDING = 5;
	public static int UPDATE = 6;
	/**
	 * Cierra un InputStream creado al obtener la información a través de un servicio web
	 */
	public static void closeStreamQuietly(InputStream instream) {
		// A null stream is accepted; an IOException on close is swallowed.
		try {
			if (instream != null) {
				instream.close();
			}
		} catch (IOException ignore) {
		}
	}
	
	/**
	 * Covierte un texto en un texto codificado (Base64)
	 * @param text -> Texto a ser codificado
	 * @throws UnsupportedEncodingException
	 */
	@SuppressLint("NewApi")
	public static String setTextBase64(String text)
		    throws UnsupportedEncodingException {		
		// Base64.DEFAULT wraps lines at 76 characters and ends the output with a newline, so the
		// result can contain line breaks.
		byte [] data = text.getBytes("UTF-8");
		// Each '+' is replaced by '|', so an encoding "ab+c" is returned as "ab|c"; getTextBase64
		// swaps it back.
		String base64 = Base64.encodeToString(data, Base64.DEFAULT).replace("+", "|");
		return base64;
	}
	
	/**
	 * Obtiene un texto decodificado
	 * @param base64 -> Texto codificado (Base64)
	 * @throws UnsupportedEncodingException 
	 */
	@SuppressLint("NewApi")
	public static String getTextBase64(String base64) throws UnsupportedEncodingException{
		//Obtenemos el array de bytes a partir del string
		byte [] data = Base64.decode(base64.replace("|", "+"), Base64.DEFAULT);
		// The decode call before this line reverses setTextBase64 by turning '|' back into '+';
		// input that is not valid Base64 throws IllegalArgumentException there.
		String text = new String(data, "UTF-8");
		return text;
	}
	
	public static String[] getArrayInput(String data, int typeSeparator) {
		String separator = null;
		String[] response = null;
		String dataTemp = data;
		boolean ok = true;
		// Every "Ã" is removed from the whole text before splitting, so it is gone from the
		// returned pieces as well.
		dataTemp = dataTemp.replace("Ã", "");
		// Each separator is a regex; "[|]" matches a literal pipe, and types 1 and 2 also need a
		// "Â" before the superscript. Type 3 turns "a_b_" into {"a","b"}, because split drops
		// trailing empty strings.
		switch (typeSeparator) {
			case 1:// ³|
				separator = "(Â³[|])";
				break;
			case 2://²|
				separator = "(Â²[|])";
				break;
			case 3://_
				separator = "_";
				break;
			case 4://-
				separator = "-";
				break;
			case 5://³|
				separator = "(³[|])";
				break;
			case 6://²|
				separator = "(²[|])";
				break;
			default:
				// Any other type leaves response null, and that null is returned.
				ok = false;
				break;
		}
		if (ok) {
			response = dataTemp.split(separator);
		}
		return response;
	}
	
	public static int getResponse (String data) {
		// A reply shorter than three characters throws StringIndexOutOfBoundsException; an unknown
		// prefix gives -1. For example, "suc..." gives 1 and "xyz..." gives -1.
		String response = data.substring(0, 3);
		int result = -1;
		if (response.equals(SUCCESS_KEY)) {
			result = SUCCESS;
		}else
		if (response.equals(ERROR_KEY)) {
			result = ERROR;
		}else
		if (response.equals(NONE_KEY)) {
			result = NONE;
		}else
		if (response.equals(BLOCKED_KEY)) {
			result = BLOCKED;
		}else
		if (response.equals(PENDING_KEY)) {
			result = PENDING;
		}else
		if (response.equals(UPDATE_KEY)) {
			result = UPDATE;
		}
		
		return result;
	}
	
	/**
	 * Only spaces are replaced: "a b" becomes "a&nbsp;b".
	 */
	public static String getStringToURL(String string) {
		// A null argument throws NullPointerException.
		string = string.replace(" ", "&nbsp;");
		return string;
	}
	
	/**
	 * An optional leading '-' is followed by digits only: "-12" is true, while "-", "", null and
	 * "+5" are false. There is no length limit, so a value too large for an int or long still
	 * passes, and Character.isDigit also accepts non-ASCII digits.
	 */
	public static boolean isNumber(String string) {
		if (string == null || string.isEmpty()) {
			return false;
		}
		int i = 0;
		if (string.charAt(0) == '-') {
			if (string.length() > 1) {
				i++;
			}else{
				return false;
			}
		}
		for (; i < string.length(); i++) {
			 if (!Character.isDigit(string.charAt(i))) {
				 return false;
	         }
		}
		return true;
	}
	
	public static String convertString (String string, int type_utf8){
		String datos = null;
		CharsetEncoder utf8Encoder = Charset.forName("UTF-8").newEncoder();
		// canEncode is false only for strings UTF-8 cannot hold, such as unpaired surrogates;
		// those, and types 1 to 4, come back unchanged, while any other type returns null.
		boolean isUTF8 = utf8Encoder.canEncode(string);

		if (type_utf8 == 1) {
			if (isUTF8) {
				//ISO-8859-1 --> UTF8
				//Definimos los CharSet para realizar la conversión
				Charset utf8charset = Charset.forName("UTF-8");
				Charset iso88591charset = Charset.forName("ISO-8859-1");
				//Ahora utilizamos un ByteBuffer para decodificar/codificar
				ByteBuffer bb = ByteBuffer.wrap(string.getBytes());
				CharBuffer data = iso88591charset.decode(bb);
				ByteBuffer outputBuffer = utf8charset.encode(data);
				// The backing array can be longer than the encoded data, so only bytes up to
				// limit() are used.
				byte[] outputData = outputBuffer.array();
				datos = new String(outputData, 0, outputBuffer.limit());				
			}else {
				datos = string;
			}
		}else
		if (type_utf8 == 2) {
			if (isUTF8) {
				//UTF8 --> ISO-8859-1
				Charset utf8charset = Charset.forName("UTF-8");
				Charset iso88591charset = Charset.forName("ISO-8859-1");
				//Ahora utilizamos un ByteBuffer para decodificar/codificar
				ByteBuffer bb = ByteBuffer.wrap(string.getBytes());
				CharBuffer data = utf8charset.decode(bb);
				// Characters outside ISO-8859-1 are replaced by '?', because Charset.encode
				// substitutes unmappable input.
				ByteBuffer outputBuffer = iso88591charset.encode(data);
				byte[] outputData = outputBuffer.array();
				datos = new String(outputData, 0, outputBuffer.limit(), iso88591charset);
			}else {
				datos = string;
			}
		}else
		if (type_utf8 == 3) {
			if (isUTF8) {
				//UTF8 --> ASCII
				Charset utf8charset = Charset.forName("UTF-8");
				Charset asciicharset = Charset.forName("ASCII"); 
				ByteBuffer bb = ByteBuffer.wrap(string.getBytes());
				CharBuffer data = utf8charset.decode(bb);
				// Any non-ASCII character, such as "é", becomes '?'.
				ByteBuffer outputBuffer = asciicharset.encode(data);
				byte[] outputData = outputBuffer.array();
				datos = new String(outputData, 0, outputBuffer.limit());	
			}else {
				datos = string;
			}			
		}else
		if (type_utf8 == 4) {
			if (isUTF8) {
				//UTF8 --> UNICODE
				Charset utf8charset = Charset.forName("UTF-8");
				Charset unicodecharset = Charset.forName("UNICODE");
				ByteBuffer bb = ByteBuffer.wrap(string.getBytes());
				CharBuffer data = utf8charset.decode(bb);
				ByteBuffer outputBuffer = unicodecharset.encode(data);
				byte[] outputData = outputBuffer.array();
				datos = new String(outputData, 0, outputBuffer.limit());				
			}else {
				datos = string;
			}			
		}
		return datos;
	}
	
	/**
	 * Expects "yyyy-MM-dd HH:mm:ss" (24-hour), optionally with "UTC". The last three characters
	 * (":ss") are cut off for display.
	 */
	public static String compareDate(String sFecha) {
		SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Every "UTC" is removed, so "yyyy-MM-dd HH:mm:ss UTC" parses as local time in the default
		// time zone.
		String fechaLimpia = sFecha.trim().replaceAll("UTC", "").trim();
		Date fecha = null;
		try {
			// On a parse failure only the stack trace is printed and fecha stays null, so the
			// subtraction below throws NullPointerException.
			fecha = formatoDelTexto.parse(fechaLimpia);

		}catch(Exception ex) {
			ex.printStackTrace();
		}
		Date fechaActual = new Date();
		
		// Whole elapsed 24-hour periods, truncated: 36 hours gives 1. A time in the future gives 0
		// or less and takes the first branch.
		long diferencia = ( fechaActual.getTime() - fecha.getTime() ) / DateUtils.DAY_IN_MILLIS;
		// This assumes the seconds field is last, so "10:30:15" becomes "10:30".
		String fechaMostrada = fechaLimpia.substring(0, fechaLimpia.length() - 3);//le quitamos los segundos
		
		// Under one day only "HH:mm" is shown; under two days "Ayer, HH:mm", so 30 hours ago gives
		// "Ayer, 10:30"; otherwise the full date and time without seconds. A time 20 hours ago on
		// the previous calendar day still shows only the time.
		if (diferencia < 1) {
			fechaMostrada = fechaMostrada.split("[ ]")[1];
		}else
		if (diferencia < 2) {
			fechaMostrada = "Ayer" + ", " + fechaMostrada.split("[ ]")[1];
		}
		return fechaMostrada;
	}
	
	/**
	 * Types 1–3 pick a format; anything else gives the server's "yyyy-MM-dd HH:mm:ss" (24-hour),
	 * which compareDate parses.
	 * Default locale and time zone apply.
	 */
	public static String getNow(int type) {
		// All four strings are built on every call even though only one is returned, and the
		// current time is also printed to standard output.
		Calendar calendar = Calendar.getInstance();
		System.out.println("Current time => " + calendar.getTime());
		SimpleDateFormat df1 = new SimpleDateFormat("dd-MMM-yyyy");
		String formattedDate1 = df1.format(calendar.getTime());
		SimpleDateFormat df2 = new SimpleDateFormat("dd-MM-yyyy");
		String formattedDate2 = df2.format(calendar.getTime());
		// HH is the 24-hour field, and the "a" marker adds AM/PM after it.
		SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a");
		String formattedDate3 = df3.format(calendar.getTime());
		SimpleDateFormat df4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formattedDate4 = df4.format(calendar.getTime());
		switch (type) {
			case 1: return formattedDate1;
			case 2: return formattedDate2;
			case 3: return formattedDate3;
			default: return formattedDate4;

		}
	}	
}
