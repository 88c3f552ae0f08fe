/*
 * Creates a user account by POSTing to user/create. preparePost nests every field under a
 * createuser object and picks the identity fields by LoginType. It then adds the password hash,
 * msisdn and channel for every type. parseResponse reads the new id from the reply's user object,
 * and getUserId returns it.
 */
package com.galbevel.tracemusic.api.request;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

import com.galbevel.util.AppLog;
import com.galbevel.tracemusic.core.login.LoginType;
import com.galbevel.tracemusic.util.ResponseParser;

public class RegisterUserMethod extends ApiRequest
{
	/**
	 * Stays 0 until a successful reply carries user.userid.
	 */
	private long userId;
	private LoginType loginType;
	private String userKey;
	private String password;
	private String msisdn;
	private String email;

	public RegisterUserMethod(String baseUrl, LoginType loginType, String userKey, String password, String msisdn, String email)
	{
		this.loginType = loginType;
		this.userKey = userKey;
		this.password = password;
		this.msisdn = msisdn;
		this.email = email;

		try
		{
			uri = new URI(String.format("%s/user/create", baseUrl));
		}
		catch (URISyntaxException e)
		{
			AppLog.error("RegisterUserMethod", e.toString());
		}
	}

	public long getUserId()
	{
		return userId;
	}

	@Override
	public HttpMethod getHttpMethod()
	{
		return HttpMethod.Post;
	}

	@Override
	protected void preparePost(HttpPost request)
	{
		try
		{
			// Data to send describing the user
			JSONObject body = new JSONObject();

			// The create user section
			JSONObject createUserData = new JSONObject();

			// For Local, userKey is sent as the email and the email argument is not used. For
			// Facebook and Twitter, userKey becomes fbid or twitterid, email comes from the
			// argument, and the password field is sent as well. Any other value adds no logintype.
			switch (loginType)
			{
				case Local:
				{
					createUserData.put("logintype", "local");
					createUserData.put("email", userKey);
				}
					break;
				case Facebook:
				{
					createUserData.put("logintype", "fb");
					createUserData.put("email", email);
					createUserData.put("fbid", userKey);
					createUserData.put("password", password);
				}
					break;
				case Twitter:
				{
					createUserData.put("logintype", "twitter");
					createUserData.put("email", email);
					createUserData.put("twitterid", userKey);
					createUserData.put("password", password);
				}
					break;
			}

			// Placed after the switch so that every login type carries passhash, msisdn and
			// channel.
			createUserData.put("passhash", PasswordHasher.hash(password));
			createUserData.put("msisdn", msisdn);
			createUserData.put("channel", "APP");

			body.put("createuser", createUserData);
			setJsonBody(request, body);
		}
		catch (JSONException e)
		{
			AppLog.error("RegisterUserMethod", e.toString());
		}
	}

	@Override
	public boolean parseResponse(String response, Integer statusCode)
	{
		boolean success = false;

		if (statusCode == HttpStatus.SC_OK)
		{
			JSONObject reply = ResponseParser.parse(response);
			if (reply != null)
			{
				if (!hasError(reply))
				{
					JSONObject userObject = reply.optJSONObject("user");
					// A reply without a user object still counts as success and leaves userId at
					// 0.
					if (userObject != null)
					{
						userId = userObject.optLong("userid");
					}
					success = true;
				}
			}
		}
		return success;
	}
}
