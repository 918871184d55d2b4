/*
 * Empty serializable type used as an RPC return value; declares no fields.
 */
package jp.melvoza.amebasp.game.games;

import java.io.Serializable;

/**
 * RPCの戻り値の型です（メンバーは参照されていません）。
 */
public class GetFriendsInCurrentGameResult implements Serializable {

	private static final long serialVersionUID = 1L;
}
