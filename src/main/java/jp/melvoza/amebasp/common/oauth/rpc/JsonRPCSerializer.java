/*
 * Turns an RPC call into a JSON request and turns the JSON reply into either a result value or an
 * exception. inputDtoToOutputStream writes an object with the method name, the arguments and a
 * sequence id. handleRPCResponseInputStream parses the reply and returns "result" when no error is
 * present. Otherwise it maps the error code to NeedTakeoverException, LoginFailureException or a
 * BadResponseCodeException carrying status 400 or 500.
 */
package jp.melvoza.amebasp.common.oauth.rpc;

import net.arnx.jsonic.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.exception.LoginFailureException;
import jp.melvoza.amebasp.common.exception.NeedTakeoverException;
import jp.melvoza.amebasp.common.util.ClassUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JSON形式のリクエストとレスポンスハンドリング
 */
public class JsonRPCSerializer implements RPCSerializer{
	/** 
	 * リクエストのContent-Type
	 */
	public static final String CONTENT_TYPE = "application/json";

	private static final Log log = LogFactory.getLog(JsonRPCSerializer.class);
	
	/**
	 * リクエストのシーケンス番号生成。1から順に採番される。
	 */
	protected static final AtomicLong sequence = new AtomicLong(1);
	
	/**
	 * JSON-RPC規格でのエラーコード -32700：JSONリクエストがうまくパースできない
	 */
	public static final int ERROR_CODE_PARSE_ERROR = -32700;
	
	/**
	 * JSON-RPC規格でのエラーコード -32600：JSONリクエストのフォーマットが正しくない
	 */
	public static final int ERROR_CODE_INVALID_REQUEST = -32600;
	
	/**
	 * JSON-RPC規格でのエラーコード -32601：指定されたメソッド名に該当するものがサーバ側にない
	 */
	public static final int ERROR_CODE_METHOD_NOT_FOUND = -32601;
	
	/**
	 * JSON-RPC規格でのエラーコード -32602：指定されたパラメータが不正
	 */
	public static final int ERROR_CODE_INVALID_PARAMS = -32602;
	
	/**
	 * JSON-RPC規格でのエラーコード -32603：サーバ側の実装で例外が発生
	 */
	public static final int ERROR_CODE_INTERNAL_ERROR = -32603;


	@Override
	public String getContentType() {
		return CONTENT_TYPE;
	}

	@Override
	public void inputDtoToOutputStream(RPCInputDto inputDto, OutputStream outputStream) throws IOException {
		JSON jsonParser = new JSON();
		jsonParser.setLocale(Locale.getDefault());
				
		Map<String, Object> requestMap = new LinkedHashMap<String, Object>();
		requestMap.put("method", inputDto.methodName);
		requestMap.put("params", inputDto.args);
		// getAndIncrement hands out the value before adding one, so the first request from the
		// process gets id 1, and all instances share this static counter.
		requestMap.put("id", sequence.getAndIncrement());
		
		// In debug mode the request is pretty-printed, logged and then written as UTF-8 bytes;
		// otherwise jsonic streams the JSON straight into outputStream.
		if(log.isDebugEnabled()){
			//デバッグモードの時だけ整形したJSONを文字列にしてログに出力してから書き込む
			jsonParser.setPrettyPrint(true);
			String result = jsonParser.format(requestMap);
			if(log.isDebugEnabled()) log.debug("リクエストで送信するJSONの内容:"+result);
			outputStream.write(result.getBytes("UTF-8"));
		}
		else{
			jsonParser.format(requestMap, outputStream);
		}
	}

	@Override
	public Object handleRPCResponseInputStream(InputStream inputStream)
			throws IOException {
		JSON jsonParser = new JSON();
		jsonParser.setLocale(Locale.getDefault());

		Map map = (Map) jsonParser.parse(inputStream);

		if(log.isDebugEnabled()) log.debug("JSON形式のレスポンスの内容のMap:"+map);
		
		//レスポンスが異常な場合
		if(map==null){
			throw new IOException("レスポンスの内容が不正です。");
		}
		
		//処理が成功した場合
		if (map.get("error")==null) {
			return map.get("result");
		}
		
		//レスポンスにエラー情報が含まれる場合
		Map<String,Object> errorMap = (Map<String,Object>) map.get("error");
		String errorMessage = (String)ClassUtil.adjustObjectType(errorMap.get("message"), String.class);
		int errorCode = (Integer)ClassUtil.adjustObjectType(errorMap.get("code"), Integer.class);
		int httpResultCode = 500;
		
		// Example: code -32601 gives status 400; code -32603 with data "LoginFailureException"
		// throws LoginFailureException; code -32603 with any other data falls through to default
		// and gives 500, as does any code not listed.
		switch(errorCode){
		case ERROR_CODE_PARSE_ERROR:
			//パースエラー
		case ERROR_CODE_INVALID_REQUEST:
			//リクエスト不正
		case ERROR_CODE_METHOD_NOT_FOUND:
			//RPCのメソッドなし
		case ERROR_CODE_INVALID_PARAMS:
			//パラメータ不正
		{
			//JSONRPC規格のレベルで問題があるものは形式上400
			httpResultCode = 400;
			break;
		}

		case ERROR_CODE_INTERNAL_ERROR:
			//レスポンスの詳細をチェック
			String dataMessage = (String)ClassUtil.adjustObjectType(errorMap.get("data"), String.class);
			// data is matched against the exceptions' simple class names, so the server must send
			// exactly those names.
			if(NeedTakeoverException.class.getSimpleName().equals(dataMessage)){
				throw new NeedTakeoverException();
			}
			if(LoginFailureException.class.getSimpleName().equals(dataMessage)){
				throw new LoginFailureException();
			}
		default:
			//サーバ内部エラー
			httpResultCode = 500;
			break;
		}
		
		throw new BadResponseCodeException(errorMessage, httpResultCode);
	}
}
