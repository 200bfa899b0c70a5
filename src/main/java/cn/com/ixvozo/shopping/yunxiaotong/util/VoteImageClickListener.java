package cn.com.ixvozo.shopping.yunxiaotong.util;

/**
 * Told which image option of a vote was tapped, by its position in the option list.
 */
public interface VoteImageClickListener {

	void choseClicked(int position);
}
