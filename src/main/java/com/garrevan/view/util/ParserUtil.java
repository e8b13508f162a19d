/*
 * Evaluates the small text expressions used by view configuration and turns them into values or
 * true/false results. meetCondition first fills "[...]" fields from a data source through
 * replaceJsonField. It then splits the condition into clauses joined by " and " or " or ", and
 * judges each clause with judgeExpress. judgeExpress reduces both sides of a comparison with
 * calcExpress, which collapses parenthesised groups innermost-first through getBracket and
 * evaluates each flat piece with calcResult. calcResult substitutes "{...}" variables through
 * explainVariable and applies operators strictly left to right via calc and getRawValue. Every
 * operator and keyword must be surrounded by single spaces, and all members are static with no
 * shared state beyond the log tag.
 */
package com.garrevan.view.util;

import android.annotation.SuppressLint;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.action.BaseAction;
import com.garrevan.view.core.IDataSource;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.domain.Config;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.exception.CalcException;
import com.garrevan.view.exception.CloudWindowException;
import com.garrevan.view.exception.ExpressionException;
import com.garrevan.view.service.ConfigManager;
import com.garrevan.view.service.I18nManager;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.widget.BaseView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtil {
    /**
     * Log tag shared by every error message in this class.
     */
    private static final String TAG = ParserUtil.class.getSimpleName();

    /**
     * 获取第一个逻辑运算符
     *
     * @param express
     * @return
     */
    public static String getLogicOperator(String express) {
        // The first keyword in this array order that appears anywhere wins, not the leftmost one
        // in the text: for "a gt b eq c" this returns " eq ". Without the surrounding spaces
        // nothing matches, so "aeqb" gives null.
        String[] array = new String[]{" eq ", " lt ", " gt ", " le ", " ge ",
                " ne ", " ct "};
        for (String obj : array) {
            if (express.contains(obj)) {
                return obj;
            }
        }
        return null;
    }

    /**
     * 获取第一个操作符的位置.
     *
     * @param express
     * @return 未找到被操作符则返回-1
     */
    public static int getOperatorPos(String express) {
        // Unlike getLogicOperator, this keeps the smallest index over all operators, so "2 * 3 +
        // 4" yields 1. The index points at the leading space, which calcResult relies on to find
        // the one-character operator at pos+1 and the remainder at pos+3.
        String[] array = new String[]{" + ", " - ", " * ", " / ", " % ",
                " ] ", " [ ", " ~ ", " | ", " ^ ", " ! "};
        // The MAX_VALUE sentinel stays only if no operator was found, and is then mapped to -1.
        int pos = Integer.MAX_VALUE;
        for (String obj : array) {
            if (express.contains(obj)) {
                int tmp = express.indexOf(obj);
                if (tmp < pos) {
                    pos = tmp;
                }
            }
        }
        if (pos == Integer.MAX_VALUE) {
            return -1;
        }
        return pos;
    }

    /**
     * 表达式求值.
     * 本函数只按照顺序进行一次运算.
     *
     * @param value1
     * @param operator 运算符
     * @param value2
     * @param decimal  小数位数
     * @param round    小数进位方式
     * @return
     * @throws CalcException 
     */
    private static String calc(double value1, String operator, double value2, int decimal, String round) throws CalcException {
        // Performs exactly one operation. Arithmetic results go through getRawValue for scale and
        // rounding. The bit operators "]" (right shift), "[" (left shift), "~" (and), "|" and "^"
        // truncate both operands to int and ignore decimal and round: calc(5, "[", 2, ...) gives
        // "20". "!" is unary and uses only value2: calc(0, "!", 5, ...) gives "-6".
        double d;
        int leftInt;
        int rightInt;
        if (operator.equals("+")) {
            d = value1 + value2;
            return getRawValue(d, decimal, round);
        } else if (operator.equals("-")) {
            d = value1 - value2;
            return getRawValue(d, decimal, round);
        } else if (operator.equals("*")) {
            d = value1 * value2;
            return getRawValue(d, decimal, round);
        } else if (operator.equals("/")) {
            // A zero divisor throws instead of producing an infinite double, with the operands as
            // the message.
            if (value2 == 0) {
                throw new CalcException(value1 + "/" + value2);
            }
            d = value1 / value2;
            return getRawValue(d, decimal, round);
        } else if (operator.equals("%")) {
            d = value1 % value2;
            return getRawValue(d, decimal, round);
        } else if (operator.equals("]")) {
            // The (int) cast truncates toward zero, so 3.9 ] 1 becomes 3 >> 1 = 1.
            leftInt = (int) value1;
            rightInt = (int) value2;
            return String.valueOf(leftInt >> rightInt);
        } else if (operator.equals("[")) {
            leftInt = (int) value1;
            rightInt = (int) value2;
            return String.valueOf(leftInt << rightInt);
        } else if (operator.equals("~")) {
            leftInt = (int) value1;
            rightInt = (int) value2;
            return String.valueOf(leftInt & rightInt);
        } else if (operator.equals("|")) {
            leftInt = (int) value1;
            rightInt = (int) value2;
            return String.valueOf(leftInt | rightInt);
        } else if (operator.equals("^")) {
            leftInt = (int) value1;
            rightInt = (int) value2;
            return String.valueOf(leftInt ^ rightInt);
        } else if (operator.equals("!")) {
            rightInt = (int) value2;
            return String.valueOf(~rightInt);
        } else {
            // Any operator not listed above ends the evaluation with a CalcException.
            throw new CalcException(value1 + "/" + value2);
        }
    }

    /**
     * new BigDecimal(double) keeps the exact binary value before rounding, so 10 / 3 with decimal
     * 2 and "round" gives 3.33. A null mode means truncation. A mode other than the three listed
     * leaves f at 0.
     */
    private static String getRawValue(double v, int decimal, String round) {
        double f = 0f;

        BigDecimal bg = new BigDecimal(v);
        if (round == null) {
            round = "down";
        }
        if (round.equals("round")) {// 四舍五入
            f = bg.setScale(decimal, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else if (round.equals("down")) {// 舍去
            f = bg.setScale(decimal, BigDecimal.ROUND_DOWN).doubleValue();
        } else if (round.equals("up")) {// 进位
            f = bg.setScale(decimal, BigDecimal.ROUND_UP).doubleValue();
        }

        // With decimal 0 the value is printed as a long, so 7 / 2 with "down" gives "3". Otherwise
        // Double's own text is used, which does not pad zeros: "3.5" stays "3.5" even at two
        // decimals.
        return decimal == 0 ? String.valueOf((long) f) : String.valueOf(f);
    }

    /**
     * 比较两个值
     * 
     * @param value1
     * @param operator
     * @param value2
     * @return
     * @throws ExpressionException 
     */
    public static boolean compare(String value1, String operator, String value2) throws ExpressionException {
        // result starts true, so an unrecognised operator in the eq, ct and ne branches leaves it
        // true. " eq " first compares text ignoring case, then falls back to numbers, so "1.0" eq
        // "1" is true when Util.isDigit accepts both. " ne " is text only, so "1.0" ne "1" is also
        // true. " ct " is a case-sensitive substring test. Ordering operators need both sides
        // numeric, otherwise they give false.
        boolean result = true;
        if (operator.equals(" eq ")) {
            if (!value1.equalsIgnoreCase(value2)) {
                if (Util.isDigit(value1) && Util.isDigit(value2)) {
                    try {
                        result = Double.parseDouble(value1) == Double
                                .parseDouble(value2);
                    } catch (Exception e) {
                        result = false;
                    }
                } else {
                    result = false;
                    Log.e(TAG, "不是数字串，不能进行比较");
                }
            }
        } else if (operator.equals(" ct ")) {
            result = value1.contains(value2);
        } else if (operator.equals(" ne ")) {
            if (value1.equalsIgnoreCase(value2)) {
                result = false;
            }
        } else {
            double num1;
            double num2;
            try {
                if (Util.isDigit(value1) && Util.isDigit(value2)) {
                    num1 = Double.parseDouble(value1);
                    num2 = Double.parseDouble(value2);
                    if (operator.equals(" lt ")) {
                        result = num1 < num2;
                    } else if (operator.equals(" gt ")) {
                        result = num1 > num2;
                    } else if (operator.equals(" le ")) {
                        result = num1 <= num2;
                    } else if (operator.equals(" ge ")) {
                        result = num1 >= num2;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                    Log.e(TAG, "不是数字串，不能进行比较");
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();

                // A NumberFormatException from the ordering branch is rethrown as
                // ExpressionException, which judgeExpress catches and logs.
                throw new ExpressionException();
            }
        }
        return result;
    }

    /**
     * 表达式中的变量解析
     * 
     * @param container
     * @param express
     * @return 替换变量以后的表达式
     * */
    public static String explainVariable(XmlContainer container, String express) {
        // Runs in two passes. The first pass replaces internationalisation keys that start at "@"
        // and run to the next "{" or to the end of the text. The second pass replaces each "{...}"
        // variable. Returns null if either argument is null.
        if (express == null || container == null) {
            return null;
        }
        String tmp = express;
        if (tmp.contains("@")) {
            int index = tmp.indexOf("@");
            String i18Text = null;
            String i18Result = null;
            // Rescans from the start after each replacement. The pass stops at the first key
            // I18nManager cannot resolve, leaving that key and any later ones as they are.
            while (index != -1) {
                int braceIndex = tmp.indexOf("{", index);
                if (braceIndex != -1) {
                    i18Text = tmp.substring(index, braceIndex);
                    i18Result = I18nManager.getString(container.getDevice(),
                            i18Text);
                    if (i18Result == null) {
                        break;
                    }
                } else {
                    i18Text = tmp.substring(index);
                    i18Result = I18nManager.getString(container.getDevice(),
                            i18Text);
                    if (i18Result == null) {
                        break;
                    }
                }
                // String.replace changes every occurrence of the key, not only the one at index.
                tmp = tmp.replace(i18Text, i18Result);
                index = tmp.indexOf("@");
            }
        }
        // 非贪婪匹配{}中的变量
        Pattern p = Pattern.compile("\\{.*?\\}");
        // The matcher keeps scanning the string tmp held when it was created, while replacements
        // build new strings. A repeated variable such as "{a} + {a}" is therefore matched twice,
        // but the second replace finds nothing left to change.
        Matcher m = p.matcher(tmp);
        while (m.find()) {
            String name = m.group();
            String variable = name.substring(1, name.length() - 1);
            // "{$x}" becomes the device's permission level for dvid x; without a device the
            // placeholder is left in place.
            if (variable.startsWith("$")) {// 权限控制
                String dvid = variable.substring(1);
                Device d = container.getDevice();
                if (d != null) {
                    int auth = d.getDvidAuth(dvid);
                    tmp = tmp.replace(name, String.valueOf(auth));
                }
            } else if (Character.isDigit(variable.charAt(0))) {
                // 取dvid的值
                DvidInfo dvidInfo = ViewUtil.getDvid(container, variable);
                // A missing dvid stops all further substitution, so later "{...}" parts stay raw
                // in the returned text.
                if (dvidInfo == null) {
                    Log.e(TAG, "Dvid " + variable + "不存在.");
                    break;
                }
                // A dvid without a value is written as the literal text "null" before substitution
                // stops.
                if (dvidInfo.getValue() == null) {
                    Log.e(TAG, "Dvid " + variable + "值为空.");
                    tmp = tmp.replace(name, "null");
                    break;
                }
                tmp = tmp.replace(name, dvidInfo.getValue());
            } else if (variable.startsWith("_") && variable.endsWith("_")) {
                if (variable.equals("_DID_")) {
                    tmp = tmp.replace(name, container.getDevice().getId());
                } else if (variable.equals("_GID_")) {
                    tmp = tmp.replace(name, container.getDevice().getModelId());
                } else if ("_RANDOM_".equals(variable)) {
                    tmp = tmp.replace(name, String.valueOf((int) (Math.random() * 1000)));
                } else if ("_DNAME_".equals(variable)) {
                    Device d = container.getDevice();
                    if (d != null) {
                        tmp = tmp.replace(name, d.getName());
                    }
                } else if (variable.equals("_UID_")) {
                    // A missing user id or login name is substituted as an empty string rather
                    // than left as a placeholder.
                    String uid = Global.user.getUid();
                    if (uid == null) {
                        uid = "";
                    }
                    tmp = tmp.replace(name, uid);
                } else if (variable.equals("_ULNAME_")) {
                    String uLName = Global.user.getLoginName();
                    if (uLName == null) {
                        uLName = "";
                    }
                    tmp = tmp.replace(name, uLName);
                } else if ("_MILLIS_".equals(variable)) {
                    tmp = tmp.replace(name, String.valueOf(System.currentTimeMillis()));
                } else if ("_TMILLIS_".equals(variable)) {
                    // Clearing the time fields gives local midnight, so "{_TMILLIS_}" is the
                    // milliseconds elapsed today; at 01:00 it is 3600000.
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    tmp = tmp.replace(name, String.valueOf(System.currentTimeMillis() - c.getTimeInMillis()));
                } else {
                    tmp = tmp.replace(name, parseTimeConstant(variable));
                }
            } else {
                // Any other name is looked up first as a view, then as an action, and finally as a
                // variable stored for this device. The last argument is true only outside preview.
                // Without a device the placeholder stays and scanning continues; an unresolved
                // name or an empty view value stops substitution.
                BaseView view = container.getView(variable);
                if (view == null) {
                    BaseAction action = container.getAction(variable);
                    if (action == null) {
                        if (container.getDevice() != null) {
                            String tmpValue = ViewGlobal.instance().getVar(variable, container.getDevice().getId(), !container.isPreview());
                            if (tmpValue == null) {
                                Log.e(TAG, "没有找到名称为" + variable + "的视图或者action");
                                break;
                            }
                            tmp = tmp.replace(name, tmpValue);
                        }
                    } else {
                        tmp = tmp.replace(name, action.getValue());
                    }
                } else {
                    if (view.getValue() == null) {
                        Log.e(TAG, "找到名称为" + variable + "的视图，但是值为空.");
                        break;
                    }
                    tmp = tmp.replace(name, view.getValue());
                }
            }
        }
        return tmp;
    }

    /**
     * 解析config中dvid
     * 
     * @param container
     * @param express
     * @return 替换变量以后的表达式
     * */
    public static String explainDvids(XmlContainer container, String express) {
        // Resolves only word-character names such as "{12}", and reads dvid values from the Config
        // of the device's model through ConfigManager rather than ViewUtil. It therefore expects a
        // container with a device whenever a numeric name is present. A missing config, dvid or
        // value stops substitution; non-numeric names are only logged and left in place.
        if (express == null) {
            return null;
        }
        String tmp = express;

        Pattern p = Pattern.compile("\\{\\w+?\\}");
        Matcher m = p.matcher(tmp);
        while (m.find()) {
            String name = m.group();
            String variable = name.substring(1, name.length() - 1);
            if (Character.isDigit(variable.charAt(0))) {
                // 取dvid的值
                Config config = ConfigManager.getConfig(container.getDevice()
                        .getModelId());
                if (config == null) {
                    Log.e(TAG, "Config不存在.");
                    break;
                }
                DvidInfo dvidInfo = config.getDvid(variable);
                if (dvidInfo == null) {
                    Log.e(TAG, "Dvid " + variable + "不存在.");
                    break;
                }
                if (dvidInfo.getValue() == null) {
                    Log.e(TAG, "Dvid " + variable + "值为空.");
                    break;
                }
                tmp = tmp.replace(name, dvidInfo.getValue());
            } else {
                Log.e(TAG, "Config" + "中没有改Dvid配置" + variable);
            }
        }
        return tmp;
    }

    /**
     * 提取第一个括号里面的表达式
     * 
     * @param express
     * @return
     * @throws IndexOutOfBoundsException
     * @throws CloudWindowException 
     */
    private static String getBracket(XmlContainer container, String express, int decimal, String round) throws IndexOutOfBoundsException, CloudWindowException {
        String result = null;
        String group = null;
        // Pairs the first ")" with the last "(" before it, so the innermost group reduces first.
        // Returns null once no pair is left.
        int second = express.indexOf(")");
        // Example: "(1 + (2 * 3)) - 1" pairs the ")" after 3 with the inner "(", so group is "2 *
        // 3".
        int first = express.lastIndexOf("(", second);
        // If there is no ")" then second is -1 and lastIndexOf returns -1 too. A ")" with no "("
        // before it also gives -1, so both cases report that no group is left.
        if (first != -1 && second != -1) {
            group = express.substring(first + 1, second);
        } else {
            return result;
        }

        String resultGroup = calcResult(container, group, decimal, round);
        // The group is replaced without its parentheses, so the example above becomes "(1 + 6) -
        // 1" and the next call yields "7 - 1".
        result = express.substring(0, first) + resultGroup
                + express.substring(second + 1);
        return result;
    }

    /**
     * @param container
     * @param express
     * @param decimal
     * @param round
     * @return
     */
    public static String calcExpress(XmlContainer container, String express, int decimal, String round) {
        // Calls getBracket repeatedly until no parenthesised group remains, then evaluates the
        // remaining flat text with calcResult. If the first reduction fails, result stays null and
        // the original text is evaluated as it is.
        if (express != null) {
            String newExpress = express;
            String result = null;
            try {
                result = getBracket(container, newExpress, decimal, round);
            } catch (StringIndexOutOfBoundsException e) {
                Log.e(TAG, "解析表达式出错：" + newExpress);
            } catch (CloudWindowException e) {
                Log.e(TAG, e.getMessage());
            }
            while (result != null) {
                // 处理括号表达式
                newExpress = result;
                try {
                    result = getBracket(container, newExpress, decimal, round);
                } catch (StringIndexOutOfBoundsException e) {
                    Log.e(TAG, "解析表达式出错：" + newExpress);
                    // The failed call never assigned result, so this returns the last successfully
                    // reduced string, not a computed value.
                    return result;
                } catch (CloudWindowException e) {
                    Log.e(TAG, e.getMessage());
                    return result;
                }
                if (result == null) {
                    break;
                }
            }
            String tmp = null;
            try {
                // A CloudWindowException here leaves tmp null, so the whole call returns null.
                tmp = calcResult(container, newExpress, decimal, round);
            } catch (CloudWindowException e) {
                Log.e(TAG, e.getMessage());
            }
            result = tmp;
            return result;
        }
        return null;
    }

    /**
     * @param express
     * @param decimal 小数位
     * @param round 小数的进位方式
     * @return
     * @throws CloudWindowException 
     */
    private static String calcResult(XmlContainer container, String express, int decimal, String round) throws CloudWindowException {
        // Text starting with "@" is looked up as one internationalisation key, and falls back to
        // the key itself if there is no translation. Other text is split into alternating operands
        // and operators and folded strictly left to right with no precedence: "2 + 3 * 4" becomes
        // [2, +, 3, *, 4] and gives (2 + 3) * 4 = 20. With no operator, the result is just the
        // variable-substituted text.
        String result;
        if (!express.startsWith("@")) {// 非国际化表达式才进行变量处理和各种数学计算
            ArrayList<String> group = new ArrayList<String>();// 中间结果缓存
            while (true) {
                int pos = getOperatorPos(express);
                if (pos == -1) {
                    group.add(express);
                    break;
                } else {
                    group.add(express.substring(0, pos));
                    group.add(express.substring(pos + 1, pos + 2));
                    // Skips the leading space, the one-character operator and its trailing space,
                    // so operators must be single characters with exactly one space on each side.
                    express = express.substring(pos + 3);
                    continue;
                }
            }
            String left = group.get(0);
            result = explainVariable(container, left);
            for (int i = 1; i < group.size(); i += 2) {
                String op = group.get(i);
                String right = group.get(i + 1);
                left = result;
                right = explainVariable(container, right);
                try {
                    double d1 = 0;
                    double d2 = 0;
                    // "0x" operands are read as base-16 longs, so "0xFF ~ 0x0F" gives 15. An
                    // operand that is neither hex nor numeric is logged and counts as 0.
                    if (left.startsWith("0x")) {
                        d1 = Long.parseLong(left.substring(2), 16);
                    } else if (Util.isDigit(left.trim())) {
                        d1 = Double.parseDouble(left);
                    } else {
                        // For "!" the left operand is ignored by calc, so a non-numeric left side
                        // is not logged.
                        if (!"!".equals(op)) {
                            Log.e(TAG, "变量无法解析：" + left);
                        }
                    }
                    if (right.startsWith("0x")) {
                        d2 = Long.parseLong(right.substring(2), 16);
                    } else if (Util.isDigit(right.trim())) {
                        d2 = Double.parseDouble(right);
                    } else {
                        Log.e(TAG, "变量无法解析：" + right);
                    }
                    // Each partial result becomes the next left operand already rounded, so "7 / 2
                    // * 2" with decimal 0 and "down" gives 3 * 2 = 6, not 7.
                    left = result = calc(d1, op, d2, decimal, round);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    throw new ExpressionException();
                }
            }
        } else {
            result = I18nManager.getString(container.getDevice(), express);
            if (result == null) {
                result = express;
            }
        }
        return result;
    }

    /**
     * 判断条件是否满足
     * 
     * @param container
     * @param express
     * @return
     */
    private static boolean judgeExpress(XmlContainer container, String express) {
        // Splits at the first occurrence of the keyword getLogicOperator picked. Both sides are
        // computed with zero decimals and truncation, so "{t} / 10 gt 2" with t = 25 compares "2"
        // with "2" and is false. Null input or a missing keyword gives false.
        boolean result = false;
        if (express == null) {
            return result;
        }

        String operator = ParserUtil.getLogicOperator(express);
        if (operator == null) {
            return result;
        }

        int opIndex = express.indexOf(operator);
        String leftValue = express.substring(0, opIndex);
        String rightValue = express.substring(opIndex + operator.length());
        leftValue = calcExpress(container, leftValue, 0, "down");
        rightValue = calcExpress(container, rightValue, 0, "down");
        // If one side could not be computed the clause is false. The one exception is when the
        // other side is the literal text "null", which counts as true.
        if (leftValue == null || rightValue == null) {
            if ("null".equals(leftValue) || "null".equals(rightValue)) {
                result = true;
            }
            return result;
        }
        try {
            // A mixed number/text pair is only logged; compare still decides the result.
            if ((!Util.isDigit(leftValue) || !Util.isDigit(rightValue)) && !leftValue.equals(rightValue)) {
                Log.e(TAG, "leftValue=" + leftValue + "  rightValue=" + rightValue + ", 类型不一致，比较出错，请检查设备配置文件：" + container.getDevice().getModelId());
            }
            result = ParserUtil.compare(leftValue, operator, rightValue);
        } catch (ExpressionException e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    
    /**
     * 判断条件是否满足,条件中可以包含[]形式的字段,从数据源的json值中获取
     * 例如：[59,0002000100]ne [59,0002000100]
     * 或：[59,0002000100]eq0
     * @param container 容器
     * @param condition 条件
     * @param args
     * @return
     */
    public static boolean meetCondition(XmlContainer container, Condition condition, Object... args) {
        // A null condition or null content counts as met. "[...]" fields are filled from the data
        // source whose name is the first extra argument, which must be a String. Clauses are
        // combined strictly left to right with no precedence, so "A or B and C" means (A or B) and
        // C. Every clause is judged, even after the result is already decided.
        boolean result;
        if (condition == null) {
            result = true;
        } else {
            String content = condition.getCondition();
            if (content != null && args != null && args.length > 0 && content.contains("[") && content.contains("]")) {
                IDataSource dataSource = container.getDataSource((String) args[0]);
                if (dataSource != null) {
                    content = replaceJsonField(dataSource.getData(), content);
                }
            }
            
            if (content == null) {
                result = true;
            } else {
                ArrayList<String> group = new ArrayList<String>();
                // Example: "a eq 1 and b eq 2 or c eq 3" becomes [a eq 1, " and ", b eq 2, " or ",
                // c eq 3].
                if (content.contains(" and ") || content.contains(" or ")) {
                    String tmp = content;
                    while (true) {
                        int ai = tmp.indexOf(" and ");
                        int oi = tmp.indexOf(" or ");
                        if (ai == -1 && oi == -1) {
                            group.add(tmp);
                            break;
                        } else if (ai == -1) {
                            // A missing separator is given MAX_VALUE so that the one actually
                            // present always wins the comparison below.
                            ai = Integer.MAX_VALUE;
                        } else if (oi == -1) {
                            oi = Integer.MAX_VALUE;
                        }
                        if (ai < oi) {
                            group.add(tmp.substring(0, ai));
                            group.add(" and ");
                            // The offsets 5 and 4 are the lengths of " and " and " or ", so the
                            // next clause starts right after the separator.
                            tmp = tmp.substring(ai + 5);
                        } else {
                            group.add(tmp.substring(0, oi));
                            group.add(" or ");
                            tmp = tmp.substring(oi + 4);
                        }
                    }
                } else {
                    group.add(content);
                }
                // Only the first clause is trimmed; later clauses keep the spaces left after their
                // separator.
                result = judgeExpress(container, group.get(0).trim());
                for (int i = 1; i < group.size(); i += 2) {
                    String opera = group.get(i);
                    String str = group.get(i + 1);
                    boolean tmpResult = judgeExpress(container, str);
                    if (opera.equals(" and ")) {
                        if (result && tmpResult) {
                            result = true;
                        } else {
                            result = false;
                        }
                    } else {
                        if (!result && !tmpResult) {
                            result = false;
                        } else {
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * 替换其中包含[]中的json字段
     * 
     * @param json 字段键值对
     * @param condition 包含json字段的条件
     * @return
     */
    public static String replaceJsonField(JSONObject json, String condition) {
        // "[key]" becomes json.getString(key), and "[obj,field]" becomes the field of the nested
        // object stored under obj. A missing top-level key becomes an empty string. A
        // JSONException, for example from a missing nested field, leaves that bracket text
        // unchanged. A null json or condition returns the condition as given.
        if (json != null && condition != null) {
            Pattern p = Pattern.compile("\\[.*?\\]");
            Matcher m = p.matcher(condition);
            // As in explainVariable, the matcher walks the original condition while replace
            // rewrites every occurrence in the new copy.
            while (m.find()) {
                String name = m.group();
                String variable = name.substring(1, name.length() - 1);
                try {
                    String replaceStr = "";
                    if (variable.contains(",")) {
                        String[] variables = variable.split(",");
                        if (json.has(variables[0])) {
                            replaceStr = json.getJSONObject(variables[0]).getString(variables[1]);
                        } else {
                            replaceStr = "";
                        }
                    } else {
                        if (json.has(variable)) {
                            replaceStr = json.getString(variable);
                        }
                    }
                    condition = condition.replace(name, replaceStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return condition;
    }

    /**
     * The variable arrives with its surrounding underscores, which are stripped to get a
     * SimpleDateFormat pattern applied to the current time: "_HH:mm_" gives something like
     * "08:30". Week patterns are built by hand using Sunday as the first day of the week.
     */
    @SuppressLint("SimpleDateFormat")
    private static String parseTimeConstant(String variable) {
        Calendar t = Calendar.getInstance();
        String format = variable.substring(1, variable.length() - 1);
        if (format.contains("ww") || (format.startsWith("yyyy") && format.contains("w"))) {
            t.setFirstDayOfWeek(Calendar.SUNDAY);
            t.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            t.setTime(new Date());
            int weeks = t.get(Calendar.WEEK_OF_YEAR);
            // 十二月中属于下一年第一周的日期,年份加一
            if (t.get(Calendar.MONTH) == Calendar.DECEMBER && t.get(Calendar.WEEK_OF_YEAR) == 1) {
                t.set(Calendar.YEAR, t.get(Calendar.YEAR) + 1);
            }
            if (format.equals("ww")) {
                // Week numbers below 10 get a leading zero: week 7 becomes "07".
                return weeks < 10 ? "0" + weeks : "" + weeks;
            } else if (format.equals("yyyyww")) {
                return t.get(Calendar.YEAR) + (weeks < 10 ? "0" + weeks : "" + weeks);
            } else if (format.startsWith("yyyy") && format.endsWith("ww")) {
                // Keeps the single separator character after "yyyy", so "yyyy-ww" gives the year,
                // "-" and a two-digit week.
                return t.get(Calendar.YEAR) + format.substring(4, 5) + (weeks < 10 ? "0" + weeks : "" + weeks);
            } else if (format.startsWith("yyyy") && format.contains("w")) {
                // Keeps characters 4 to 6 and everything after position 8, and puts the unpadded
                // week number between them.
                return t.get(Calendar.YEAR) + format.substring(4, 7) + weeks + format.substring(8);
            } else {
                // Other week patterns fall through to SimpleDateFormat below, using the possibly
                // year-adjusted calendar.
                Log.e(TAG, "不支持其他情况，支持ww,yyyyww,yyyy*ww");
            }
        }
        // An invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException, which is not caught here.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(t.getTime());
    }
}
