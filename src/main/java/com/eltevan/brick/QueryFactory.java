package com.eltevan.brick;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.op.util.NamedParamQueryBuilder;
import com.eltevan.brick.op.util.PosParamQueryBuilder;
import com.eltevan.brick.op.util.QueryBuilder;
import com.eltevan.brick.op.util.ValueBeanQueryBuilder;
import com.eltevan.brick.op.util.internal.QueryFactoryDeprecated;
import com.eltevan.brick.persistence.HQLInfo;
import com.eltevan.commons.IPublished;

import java.lang.reflect.InvocationTargetException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.type.Type;

/**
 * 此类是一个参数查询语句的工厂，针对HQL查询语句中的参数进行了封装。
 * <p>
 * <b> 定义： </b> <br/>
 * <code>
 * public  class  QueryFactory  implements  IPublished
 * </code>
 * <p>
 */
public class QueryFactory implements IPublished {

    /** 查询条件前后匹配 */
    public static final QueryBuilder.LikeType LIKE = QueryBuilder.LikeType.LIKE;

    /** 查询条件前匹配（用于查询条件的相关描述） */
    public static final QueryBuilder.LikeType LEFT_LIKE = QueryBuilder.LikeType.LEFT;

    /** 查询条件后匹配（用于查询条件的相关描述） */
    public static final QueryBuilder.LikeType RIGHT_LIKE = QueryBuilder.LikeType.RIGHT;

    /** 查询条件不进行匹配（用于查询条件的相关描述） */
    public static final QueryBuilder.LikeType NONE_LIKE = QueryBuilder.LikeType.NONE;

    /**
     * 获得带参数的Hibernate查询语句，需要方法的参数对应。
     * 
     * @param aHQL 查询语句。
     * @param aLikeTypes like占位符对应的参数
     * @param aHQLObject 用于查询的HQLObject对象
     * @return 带参数的HQl语句。
     * @throws Exception 执行出错时抛出异常。
     * @deprecated
     */
    @Deprecated
    public static synchronized String getHQL(String aHQL, String[] aLikeTypes, Type[] anType,
                    Object aHQLObject) throws Exception {

        // synchronized static, so these calls serialize on the QueryFactory class lock. The
        // protected getHQLInfo is not synchronized.
        return QueryFactoryDeprecated.getHQL(aHQL, aLikeTypes, anType, aHQLObject);
    }

    /**
     * 获得带参数的完整HQLInfo对象。
     * 
     * @param aHQL 查询语句。
     * @param aLikeTypes like占符位。
     * @param anType 关联对象类型。
     * @param aHQLObject 用于查询的HQLObject对象
     * @return HQLInfo对象
     * @throws AppException 执行出错时抛出异常。
     */
    public synchronized static HQLInfo<?> getHQLInfo(String aHQL, String[] aLikeTypes, Type[] anType,
                    Object aHQLObject) throws AppException {
        return QueryFactoryDeprecated.getHQLInfo(aHQL, aLikeTypes, anType, aHQLObject);
    }

    /**
     * 获得带参数的完整HQLInfo对象。
     * 
     * @param aHQL 查询语句。
     * @param aLikeTypes like占位符对应的参数
     * @param aHQLObject 用于查询的HQLObject对象
     * @return HQLInfo对象
     * @throws AppException 执行出错时抛出异常。
     */
    public synchronized static HQLInfo<?> getHQLInfo(String aHQL, String[] aLikeTypes,
                    Object aHQLObject) throws AppException {
        return QueryFactoryDeprecated.getHQLInfo(aHQL, aLikeTypes, null, aHQLObject);
    }

    /**
     * 将HQL语句中":xxx"格式的命名参数替换为"?"占位符，like条件的参数前后加"%"。
     * 
     * @param aHQL 系统查询语句
     * @param aHQLObject 参数值，Object[]按顺序取值，其它bean按参数名取属性值
     * @return HQLInfo对象
     * @throws AppException 执行出错时抛出异常。
     */
    public static HQLInfo<?> getHQLInfo(String aHQL, Object aHQLObject) throws AppException {
        return getHQLInfo(aHQL, aHQLObject, true);
    }

    /**
     * 将HQL语句中":xxx"格式的命名参数替换为"?"占位符。
     * 
     * 必须注意：
     * <pre>
     * 1. aHQLObject是Object[]时按参数出现的顺序取值，否则取bean中与参数同名的property的值。
     * 2. 参数值为null或空白字符串时，对应的条件被替换为"1=1"。
     * </pre>
     * 
     * @param aHQL 系统查询语句
     * @param aHQLObject 查询条件变量对象
     * @param aUseLike 为true时，like条件的参数前后加"%"
     * @return HQLInfo对象
     * @throws AppException 执行出错时抛出异常。
     */
    protected static HQLInfo<?> getHQLInfo(String aHQL, Object aHQLObject, boolean aUseLike)
                    throws AppException {

        List paramValues = new ArrayList();

        // Matches ":name" up to whitespace, ')' or ',', and the whole words
        // where/and/or/on/order/group in any case. Any ':' followed by non-space text counts as a
        // parameter. The keywords mark where a dropped condition ends.
        Pattern pattern = Pattern.compile(":[^\\s),]+|\\bwhere\\b|\\band\\b|\\bor\\b|\\bon\\b|\\border\\b|\\bgroup\\b", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(aHQL);
        StringBuffer resultHQL = new StringBuffer();
        StringBuffer temp = new StringBuffer();
        int index = 0;
        Object[] array = null;
        // With an Object[], parameters take values in order of appearance, and a shorter array
        // throws ArrayIndexOutOfBoundsException. Otherwise each is read as a bean property by
        // name.
        if (aHQLObject instanceof Object[]) {
            array = (Object[]) aHQLObject;
        }
        boolean processBlank = false;
        // The dropped text of a blank condition, whose parentheses the rest of it may close.
        String dropped = "";
        try {
            while (matcher.find()) {
                String group = matcher.group();

                if (group.startsWith(":")) {// 对非连接符进行运算。(":"开头的)
                    // temp receives the text between the previous match and this parameter, e.g. "
                    // u.name = ".
                    matcher.appendReplacement(temp, "");
                    String preString = temp.toString().trim();
                    String paraName = group.substring(1);
                    Object obj = null;
                    if (array != null) {
                        obj = array[index];
                    }
                    else {
                        obj = PropertyUtils.getProperty(aHQLObject, paraName);
                    }

                    processBlank = isBlankParam(obj, index);

                    // A blank value discards the whole condition text in temp. The run of "(" it
                    // opens with is kept, e.g. "((u.name = :n" becomes " ((1=1".
                    if (processBlank) {
                        dropped = StringUtils.stripStart(preString, "( \t\r\n");
                        String opening = preString.substring(0, preString.length() - dropped.length());
                        resultHQL.append(" ").append(opening.replaceAll("[^(]", "")).append("1=1");
                    }
                    else {
                        // 如果当前参数不为空
                        resultHQL.append(temp);
                        resultHQL.append("?");
                        // " like" directly before the parameter, in any case, triggers wrapping.
                        if (aUseLike && preString.toLowerCase().endsWith(" like")) {
                            if (obj instanceof String) {
                                // 添加"%"符号在字符串前后。
                                paramValues.add(new StringBuffer("%").append(obj).append("%").toString());
                            }
                            else if (obj instanceof Date) {
                                // Date here is java.sql.Date and is bound unchanged. A
                                // java.util.Date that is not a java.sql.Date falls through to the
                                // AppException.
                                paramValues.add(obj);
                            }
                            else if (obj instanceof Number) {
                                // 12 becomes "%12%".
                                paramValues.add(new StringBuffer("%").append(obj.toString()).append("%").toString());
                            }
                            else {
                                throw new AppException("不支持类型为".concat(obj.getClass().getName()).concat("like查询！"));// 不支持该类型的like查询
                            }

                        }
                        else {
                            // 其它类型直接放入。
                            paramValues.add(obj);
                        }
                    }
                    // Cleared so the next parameter's condition text starts empty.
                    temp.delete(0, temp.length());

                    // Blank parameters are counted too, so array positions stay aligned with the
                    // parameters as they appear in aHQL.
                    index++;
                }
                else {
                    // After a blank parameter, the text between it and this keyword is dropped
                    // but for its closing parentheses. The keyword is then re-appended with a
                    // leading space.
                    if (processBlank) {
                        processBlank = false;

                        matcher.appendReplacement(temp, "");
                        resultHQL.append(closingParentheses(dropped + temp));
                        temp.delete(0, temp.length());

                        resultHQL.append(" ");
                        resultHQL.append(group);
                    }
                    else {
                        // With no blank pending, the text up to and including the keyword is
                        // copied unchanged.
                        matcher.appendReplacement(resultHQL, group);
                    }
                }
            }
        }
        catch (IllegalAccessException e) {
            throw new AppException(e);
        }
        catch (NoSuchMethodException e) {
            throw new AppException(e);
        }
        catch (InvocationTargetException e) {
            throw new AppException(e);
        }

        // 最后一个参数为空时，其后的剩余部分只保留右括号
        if (!processBlank) {
            matcher.appendTail(resultHQL);
        }
        else {
            matcher.appendTail(temp);
            resultHQL.append(closingParentheses(dropped + temp));
        }

        HQLInfo hqlInfo = null;
        // Positional values are attached only when at least one parameter was bound.
        if (paramValues.size() != 0) {
            hqlInfo = new HQLInfo(resultHQL.toString(), null, paramValues.toArray());
        }
        else {
            hqlInfo = new HQLInfo(resultHQL.toString());
        }

        return hqlInfo;
    }

    /**
     * The ")" of the condition text that a blank parameter drops which close parentheses opened
     * before it, so that "(u.name = :n) order by" keeps its ")" and "upper(:t)" keeps none.
     */
    private static String closingParentheses(CharSequence droppedText) {
        StringBuilder closing = new StringBuilder();
        int depth = 0;
        for (int i = 0; i < droppedText.length(); i++) {
            if (droppedText.charAt(i) == '(') {
                depth++;
            }
            else if (droppedText.charAt(i) == ')' && depth > 0) {
                depth--;
            }
            else if (droppedText.charAt(i) == ')') {
                closing.append(')');
            }
        }
        return closing.toString();
    }

    protected static boolean isBlankParam(Object aParamObj, int aIndex) {
        boolean result = false;
        // Only null or a whitespace-only String counts as blank. 0, empty collections and empty
        // arrays are bound as values.
        if (aParamObj == null) {
            result = true;
        }
        else if (aParamObj instanceof String && StringUtils.isBlank((String) aParamObj)) {
            result = true;
        }
        return result;
    }

    /**
     * 构造函数。屏蔽外部调用
     */
    protected QueryFactory() {
        // does nothing.
    }

    /**
     * Each builder is typed with the entity class that its query returns.
     */
    public static <T> NamedParamQueryBuilder<T> createNamedParamQueryBuilder(String baseQuery) {
        return new NamedParamQueryBuilder<T>(baseQuery);
    }

    public static <T> NamedParamQueryBuilder<T> createNamedParamQueryBuilder(StringBuffer baseQueryBuffer) {
        return new NamedParamQueryBuilder<T>(baseQueryBuffer);
    }

    public static <T> NamedParamQueryBuilder<T> createNamedParamQueryBuilder(String baseQuery,
                    Class<T> forReturnType) {
        return new NamedParamQueryBuilder<T>(baseQuery, forReturnType);
    }

    public static <T> NamedParamQueryBuilder<T> createNamedParamQueryBuilder(StringBuffer baseQueryBuffer,
                    Class<T> forReturnType) {
        return new NamedParamQueryBuilder<T>(baseQueryBuffer, forReturnType);
    }

    public static <T> ValueBeanQueryBuilder<T> createValueBeanQueryBuilder(String baseQuery,
                    Object valueBean) {
        return new ValueBeanQueryBuilder<T>(baseQuery, valueBean);
    }

    public static <T> ValueBeanQueryBuilder<T> createValueBeanQueryBuilder(String baseQuery,
                    Object valueBean, Class<T> forReturnType) {
        return new ValueBeanQueryBuilder<T>(baseQuery, valueBean, forReturnType);
    }

    public static <T> ValueBeanQueryBuilder<T> createValueBeanQueryBuilder(StringBuffer baseQuery,
                    Object valueBean) {
        return new ValueBeanQueryBuilder<T>(baseQuery, valueBean);
    }

    public static <T> ValueBeanQueryBuilder<T> createValueBeanQueryBuilder(StringBuffer baseQuery,
                    Object valueBean, Class<T> forReturnType) {
        return new ValueBeanQueryBuilder<T>(baseQuery, valueBean, forReturnType);
    }

    public static <T> PosParamQueryBuilder<T> createPosParamQueryBuilder(String anHQL) {
        return new PosParamQueryBuilder<T>(anHQL);
    }

    public static <T> PosParamQueryBuilder<T> createPosParamQueryBuilder(String anHQL,
                    Class<T> forReturnType) {
        return new PosParamQueryBuilder<T>(anHQL, forReturnType);
    }

    public static <T> PosParamQueryBuilder<T> createPosParamQueryBuilder(StringBuffer anHQLBuffer) {
        return new PosParamQueryBuilder<T>(anHQLBuffer);
    }

    public static <T> PosParamQueryBuilder<T> createPosParamQueryBuilder(StringBuffer anHQLBuffer,
                    Class<T> forReturnType) {
        return new PosParamQueryBuilder<T>(anHQLBuffer, forReturnType);
    }

}
