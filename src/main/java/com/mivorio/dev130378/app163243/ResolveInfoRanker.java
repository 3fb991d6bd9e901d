package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.pm.ResolveInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ResolveInfoRanker implements Ranker {
    final RankSource source;
    private final Map scores;

    private ResolveInfoRanker(RankSource rankSource) {
        this.source = rankSource;
        this.scores = new HashMap();
    }

    ResolveInfoRanker(RankSource rankSource, byte unused) {
        this(rankSource);
    }

    @Override
    public final void rank(List candidates, List history) {
        // The map is reused across calls and cleared first; it is keyed by package name, so with
        // two candidates from one package only the later one collects score.
        Map scoreMap = this.scores;
        scoreMap.clear();
        int count = candidates.size();
        for (int j = 0; j < count; j++) {
            ScoredResolveInfo candidate = (ScoredResolveInfo) candidates.get(j);
            candidate.score = 0.0F;
            ResolveInfo resolveInfo = candidate.resolveInfo;
            String packageName = resolveInfo.activityInfo.packageName;
            scoreMap.put(packageName, candidate);
        }
        // each earlier history entry counts 5% less than the one after it
        float factor = 1.0F;
        // The walk starts at the last entry, and the factor shrinks only after a match. Example:
        // the last two entries weighted 4 and then 2, both for one package, give 4 + 2 × 0.95 =
        // 5.9.
        for (int k = -1 + history.size(); k >= 0; k--) {
            TimedActivityWeight historyEntry = (TimedActivityWeight) history.get(k);
            ComponentName activity = historyEntry.activity;
            String activityPackage = activity.getPackageName();
            ScoredResolveInfo match = (ScoredResolveInfo) scoreMap.get(activityPackage);
            if (match != null) {
                float currentScore = match.score;
                float entryWeight = historyEntry.weight;
                float newScore = currentScore + entryWeight * factor;
                match.score = newScore;
                factor = 0.95F * factor;
            }
        }
        Collections.sort(candidates);
    }
}
