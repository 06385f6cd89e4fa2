package net.torrario.avg.framework.twit;

import java.io.Serializable;

/**
 * Values read from R.xml.xml_twitter by TwitterMain; passed to TwitterOauth as an intent extra.
 */
public class TwitterSettings implements Serializable {
	private static final long serialVersionUID = 1L;

	public String consumer_key;
	public String consumer_secret;
	public String callback_url;
	public String param_oauth_token;
	public String param_oauth_verifier;
	public String pref_key;
	public String sub_key_oauth_token;
	public String sub_key_oauth_token_secret;
	public String hash_tag;
}
