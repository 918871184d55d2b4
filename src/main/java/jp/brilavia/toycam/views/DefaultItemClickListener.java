package jp.brilavia.toycam.views;

/**
 * The editor's name for {@link ItemClickListener}.
 */
public interface DefaultItemClickListener extends ItemClickListener {
}
