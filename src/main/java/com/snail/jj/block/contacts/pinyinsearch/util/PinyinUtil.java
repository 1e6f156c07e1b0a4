/*
 * Converts Chinese text to pinyin with pinyin4j in two styles. chineseStringToPinyinUnit splits a
 * string into PinyinUnit segments: each Chinese character becomes its own segment with its
 * toneless readings, and each run of other characters becomes one segment whose reading is the run
 * itself. Readings are reused through HanyuPinyinCache. getFirstLetter, getFirstCharacter and
 * getSortKey read those segments. getPinYinHeadChar, getPinYinFirstLetter and getPinYin work
 * directly on a string and build their result in the shared static buffer sb, clearing it on
 * entry.
 */
package com.snail.jj.block.contacts.pinyinsearch.util;

import android.annotation.SuppressLint;

import com.snail.jj.block.contacts.pinyinsearch.model.PinyinBaseUnit;
import com.snail.jj.block.contacts.pinyinsearch.model.PinyinUnit;

import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

@SuppressLint("DefaultLocale")
public class PinyinUtil {

    /**
     * Output format shared by chineseStringToPinyinUnit and isKanji; its tone type is set to
     * toneless on every chineseStringToPinyinUnit call.
     */
    private static HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    //根据汉字，录入汉字和对应英文，和次序，放在集合中
    public static void chineseStringToPinyinUnit(String chineseString, List<PinyinUnit> pinyinUnitIndex){
        // A null string or list leaves the list untouched; new segments are appended after any
        // entries already in it.
        if(chineseString != null && pinyinUnitIndex != null){
            //将汉字构成的字符传转换成小写字符串
            String str = chineseString.toLowerCase();

            //定义定义一个汉字和拼音输出类型的一个对象
            if(format == null){
                format = new HanyuPinyinOutputFormat();
            }

            //  WITH_TONE_MARK：带声调（ÚǓ）
            //  WITHOUT_TONE：不带声调(u)
            //  WITH_TONE_NUMBER：1-4数字表示英文表示的声调  (zhong1)
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

            int len = str.length();

            StringBuffer sb = new StringBuffer();
            int outputStringState = 1;	//初始状态设为非中文
            // While outputStringState is 0, pinyinUnit, startPosition and sb describe the open
            // non-Chinese run.
            PinyinUnit pinyinUnit = null;
            int startPosition = -1;
            String[] t = null;

            // Example "AB张c" lowercased to "ab张c": 'a' opens a run at 0 and 'b' extends it; '张'
            // flushes unit "ab" at 0 and adds its own unit at 2; 'c' opens a run at 3, which is
            // flushed after the loop, giving three units.
            for(int i=0; i<len; i++){
                char ch = str.charAt(i);
                //将ch所代表的字符转换成拼音的字符串数组
                try{
                    // pinyin4j returns null for a character with no reading, and that null is what
                    // marks a character as non-Chinese.
                    t = PinyinHelper.toHanyuPinyinStringArray(ch, format);
                }catch (BadHanyuPinyinOutputFormatCombination e){
                    e.printStackTrace();
                }

                //不是汉字
                if(t == null){
                    //前一段不是非中文时，新建pinyinUnit并重置sb，开始新的一段非中文字符
                    if(outputStringState == 1){
                        pinyinUnit = new PinyinUnit();
                        sb.delete(0, sb.length());
                        startPosition = i;
                        outputStringState = 0;
                    }
                    sb.append(ch);
                }else {
                    //是汉字
                    //如果前一段为非中文，将sb添加进pinyinUnitIndex，并重置sb
                    if(outputStringState == 0){
                        // A non-Chinese run is stored with itself as its only reading.
                        addPinyinUnit(pinyinUnitIndex, pinyinUnit, false, sb.toString(), new String[]{sb.toString()}, startPosition);
                        sb.delete(0, sb.length());
                        outputStringState = 1;
                    }
                    //将ch作为单独一段加入pinyinUnitIndex
                    pinyinUnit = new PinyinUnit();
                    String keyString = String.valueOf(ch);
                    startPosition = i;
                    // startPosition is the character's index in the string, so callers can map a
                    // unit back to the source text.
                    addPinyinUnit(pinyinUnitIndex, pinyinUnit, true, keyString, t, startPosition);
                }

            }

            // Flushes a non-Chinese run that reaches the end of the string, such as the final "c"
            // above.
            if(outputStringState == 0){
                addPinyinUnit(pinyinUnitIndex, pinyinUnit, false, sb.toString(), new String[]{sb.toString()}, startPosition);
                sb.delete(0, sb.length());
            }

        }
    }

    /**
     * 获取首字母
     * @param pinyinUnitIndex 拼音数组
     * @return 首字母
     */
    public static String getFirstLetter(List<PinyinUnit> pinyinUnitIndex){
        // A non-Chinese segment stores its own text as its reading, so "ab张" yields "a"; a string
        // starting with a Chinese character yields the first letter of its first reading.
        if(pinyinUnitIndex != null && pinyinUnitIndex.size() > 0){
            List<PinyinBaseUnit> pUnitIndex = pinyinUnitIndex.get(0).getPinyinBaseUnitIndex();
            if(pUnitIndex != null && pUnitIndex.size() > 0){
                String str = pUnitIndex.get(0).getPinyin();
                if(str != null && str.length() > 0){
                    return String.valueOf(str.charAt(0));
                }
            }
        }
        return null;
    }

    /**
     * 获取字符串的首字符
     * @param pinyinUnitIndex 拼音数组
     * @return 首字符
     */
    public static String getFirstCharacter(List<PinyinUnit> pinyinUnitIndex){
        // Reads the source text rather than the reading, so "张c" yields "张".
        if(pinyinUnitIndex != null && pinyinUnitIndex.size() > 0){
            List<PinyinBaseUnit> pUInitIndex = pinyinUnitIndex.get(0).getPinyinBaseUnitIndex();
            if(pUInitIndex != null && pUInitIndex.size() > 0){
                String str = pUInitIndex.get(0).getOriginalString();
                if(str != null && str.length() > 0){
                    return String.valueOf(str.charAt(0));
                }
            }
        }
        return null;
    }

    public static String getSortKey(List<PinyinUnit> pinyinUnitIndex){
        StringBuffer sb = new StringBuffer();
        sb.delete(0, sb.length());
        if(pinyinUnitIndex != null && pinyinUnitIndex.size() > 0){
            // Each Chinese unit adds "reading char " and each other unit adds "text ", so "ab张"
            // becomes "ab " followed by the first reading, a space, "张" and a trailing space.
            for (PinyinUnit pUnit: pinyinUnitIndex) {
                if(pUnit.isPinyin()){
                    // Only the first reading of a polyphonic character goes into the key.
                    sb.append(pUnit.getPinyinBaseUnitIndex().get(0).getPinyin());
                    sb.append(" ");
                    sb.append(pUnit.getPinyinBaseUnitIndex().get(0).getOriginalString());
                    sb.append(" ");
                }else {
                    sb.append(pUnit.getPinyinBaseUnitIndex().get(0).getOriginalString());
                    sb.append(" ");
                }
            }
            return sb.toString();
        }

        return null;
    }

    /**
     * True whenever pinyin4j knows a reading for the character.
     */
    public static boolean isKanji(char ch){
        String[] t = null;
        try {
            t = PinyinHelper.toHanyuPinyinStringArray(ch, format);
        }catch (BadHanyuPinyinOutputFormatCombination e){
            e.printStackTrace();
        }
        if(t != null){
            return true;
        }
        return false;

    }

    /**
     * 将PinyinUnit添加进pinyinUnitIndex
     */
    private static void addPinyinUnit(List<PinyinUnit> pinyinUnitIndex, PinyinUnit pinyinUnit, boolean isPinyin, String str, String[] t, int position){
        // With any null argument the unit is left out of the list.
        if(pinyinUnitIndex != null && pinyinUnit != null && str != null && t != null){
            initPinyinUnit(pinyinUnit, isPinyin, str, t, position);
            pinyinUnitIndex.add(pinyinUnit);
        }
    }

    private static void initPinyinUnit(PinyinUnit pinyinUnit, boolean isPinyin, String str, String[] t, int position){
        if(pinyinUnit != null && str != null && t != null){
            int len = t.length;
            pinyinUnit.setPinyin(isPinyin);
            pinyinUnit.setStartPosition(position);
            // The cache key is the segment text, so a repeated character or repeated non-Chinese
            // run reuses the readings built the first time.
            List<PinyinBaseUnit> pinyinBaseUnitIndex = HanyuPinyinCache.getInstance().getHanyuPinyinFromCache(str);
            if(pinyinBaseUnitIndex == null){
                // Non-Chinese runs and single-reading characters copy t as it is; polyphonic
                // characters go to the de-duplicating branch.
                if(!isPinyin || (isPinyin && len <= 1)) {
                    PinyinBaseUnit pinyinBaseUnit;
                    for (int i = 0; i < len; i++) {
                        pinyinBaseUnit = new PinyinBaseUnit();
                        initPinyinBaseUnit(pinyinBaseUnit, str, t[i]);
                        pinyinUnit.getPinyinBaseUnitIndex().add(pinyinBaseUnit);
                    }
                }else{	//如果是多音字，去掉重复的拼音
                    PinyinBaseUnit pinyinBaseUnit = new PinyinBaseUnit();
                    initPinyinBaseUnit(pinyinBaseUnit, str, t[0]);
                    pinyinUnit.getPinyinBaseUnitIndex().add(pinyinBaseUnit);
                    // Without tones, several entries of t can be equal; e.g. t = {"a", "b", "a"}
                    // leaves two base units, "a" and "b", in first-seen order.
                    for(int i=1; i<len; i++){
                        int pinyinkinds = pinyinUnit.getPinyinBaseUnitIndex().size();
                        int j;
                        for(j=0; j<pinyinkinds; j++){
                            if(pinyinUnit.getPinyinBaseUnitIndex().get(j).getPinyin().equals(t[i])){
                                break;
                            }
                        }
                        // j only reaches pinyinkinds when no stored reading equals t[i].
                        if(j == pinyinkinds){
                            pinyinBaseUnit	= new PinyinBaseUnit();
                            initPinyinBaseUnit(pinyinBaseUnit, str, t[i]);
                            pinyinUnit.getPinyinBaseUnitIndex().add(pinyinBaseUnit);
                        }
                    }
                }

                // The cache keeps this unit's own list object; later units sharing the key get its
                // elements copied in through addAll.
                HanyuPinyinCache.getInstance().addHanyuPinyinToCache(str, pinyinUnit.getPinyinBaseUnitIndex());
            }else {
                pinyinUnit.getPinyinBaseUnitIndex().addAll(pinyinBaseUnitIndex);
            }

        }
    }

    private static void initPinyinBaseUnit(PinyinBaseUnit pinyinBaseUnit, String str, String t){
        if(pinyinBaseUnit != null && str != null && t != null){
            pinyinBaseUnit.setOriginalString(new String(str));
            pinyinBaseUnit.setPinyin(new String(t));
        }
    }

    /**
     * Working buffer shared by the three string methods below; each clears it first and returns a
     * String copy.
     */
    public static StringBuffer sb = new StringBuffer();
    /**
     * 获取汉字的首字母，用于返回小写的字母
     *
     * @param chinese
     *            汉字
     * @return 汉字的首字母
     */
    public static String getPinYinHeadChar(String chinese) {
        // 清空字符串缓存对象
        sb.setLength(0);

        // 将字符串转换成字符数组
        char[] char_Array = chinese.toCharArray();

        // Built per call with lowercase, toneless output, independent of the shared format field.
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        // 将拼音设置为小写形式
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        // 设置输出的拼音不包含声调
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        for (int i = 0; i < char_Array.length; i++) {
            // 非ASCII字符，转换成拼音首字母添加到缓存中
            if (char_Array[i] > 128) {
                try {
                    // 利用第三方库,获取字符的拼音首字母，并将其添加到缓存中
                    String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(
                            char_Array[i], defaultFormat);
                    if (pinyins != null && pinyins.length > 0) {
                        sb.append(pinyins[0].charAt(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {
                // 如果是特殊符号或者数字，将其本身添加进缓存对象
                sb.append(char_Array[i]);
            }
        }

        // toString copies the buffer, so later reuse of sb leaves the returned value unchanged.
        return sb.toString();
    }
    /**
     * 获取字符串第一个字符的拼音首字母
     *
     * @param chinese
     *            汉字
     * @return 汉字的首字母
     */
    public static String getPinYinFirstLetter(String chinese) {
        // 清空字符串缓存对象
        sb.setLength(0);

        // 拿第一字符
        char char_one = chinese.charAt(0);
        // The input must be non-empty, since charAt(0) is read first. This overload uses
        // pinyin4j's default format, whose tone digit at the end of a reading does not affect the
        // first letter taken here.
        String[] onecharPinyin = PinyinHelper.toHanyuPinyinStringArray(char_one);
        if(onecharPinyin!=null)
            //如果是中文，取拼音首字母
            sb.append(onecharPinyin[0].charAt(0));
        else
            //如果是英文之类字母，在转换数组的时候都会返回空
            sb.append(char_one);

        return sb.toString();
    }

    /**
     * 汉字转换成全拼
     *
     * @param chinese
     * @return 全拼
     */
    public static String getPinYin(String chinese) {
        // 清空字符串缓存对象
        sb.setLength(0);

        // 将字符串转换成字符数组
        char[] char_Array = chinese.toCharArray();

        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        // 将拼音设置为小写形式
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        // 设置输出的拼音不包含声调
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        // Readings are joined with no separator, and only the first reading of a polyphonic
        // character is used; a non-Chinese character above 128 adds nothing.
        for (int i = 0; i < char_Array.length; i++) {
            // 非ASCII字符，转换成拼音添加到缓存中
            if (char_Array[i] > 128) {
                try {
                    String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(
                            char_Array[i], defaultFormat);
                    if (pinyins != null && pinyins.length > 0) {
                        //默认取第一个读音
                        sb.append(pinyins[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {
                // 如果是特殊符号或者数字，将其本身添加进缓存对象
                sb.append(char_Array[i]);
            }
        }
        return sb.toString();
    }

}
