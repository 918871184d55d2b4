package jp.melvoza.amebasp.common.oauth.rpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * RPC通信における入力/出力の変換を担う機能
 */
public interface RPCSerializer {
	/**
	 * リクエストのContent-Typeを取得する
	 */
	public String getContentType();
	
	/**
	 * 入力DTOを変換して出力ストリームに書き込む
	 */
	public void inputDtoToOutputStream(RPCInputDto inputDto, OutputStream outputStream) throws IOException;
	
	/**
	 * レスポンスの入力ストリームを変換した結果を返却する
	 */
	public Object handleRPCResponseInputStream(InputStream inputStream) throws IOException;
	
}
