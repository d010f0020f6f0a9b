/*
 * Holds the outcome of a judgement: a match flag that is false until set, and the matched ids,
 * which start as an empty list.
 */
package kd.sihc.soebs.business.common.utils;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * 判定结果
 */
public class JudgeResult {

    /**
     * 是否匹配
     */
    private boolean matched = false;

    /**
     * 命中的id列表
     */
    private List<Long> matchedList = Lists.newArrayList();

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public List<Long> getMatchedList() {
        return matchedList;
    }

    /**
     * Keeps the given list itself rather than a copy, so a null here makes getMatchedList return
     * null.
     */
    public void setMatchedList(List<Long> matchedList) {
        this.matchedList = matchedList;
    }

    @Override
    public String toString() {
        return "JudgeResult{" +
                "isMatched=" + matched +
                ", matchedList=" + matchedList +
                '}';
    }

}
