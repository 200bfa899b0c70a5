// Stand-in for the Gensee SDK's com.gensee.vote.OnVoteListener: votes published in a live class, their results, and
// the answer to this viewer's submit.
package com.gensee.vote;

public interface OnVoteListener {
    void onVotePublish(VotePlayerGroup group);

    void onVotePublishResult(VotePlayerGroup group);

    void onVoteSubmitRet(int result);

    void onVotePostUrl(String url, long time);
}
