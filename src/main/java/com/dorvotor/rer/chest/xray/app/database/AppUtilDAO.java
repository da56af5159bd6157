/*
 * Stores and reads the app's local SQLite content: cases, subcases, explore entries, libraries and
 * their items, case studies and style sheets, plus user bookmarks and notes. The constructor gets
 * one writable SQLiteDatabase from the helper, and every method shares it. After close(), open()
 * must be called again before further use. Insert and Add methods write rows, and the bulk loaders
 * InsertCases and InsertSubCases empty their table first. Get methods map each cursor row onto a
 * model object, turning 0/1 integer flag columns into booleans, and close the cursor before
 * returning.
 */
package com.dorvotor.rer.chest.xray.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorvotor.rer.chest.xray.app.objects.Case;
import com.dorvotor.rer.chest.xray.app.objects.CaseStudy;
import com.dorvotor.rer.chest.xray.app.objects.Explore;
import com.dorvotor.rer.chest.xray.app.objects.LearnItem;
import com.dorvotor.rer.chest.xray.app.objects.Library;
import com.dorvotor.rer.chest.xray.app.objects.LibraryItem;

import java.util.ArrayList;
import java.util.List;

public class AppUtilDAO {
	/**
	 * Shared connection used by every query. It is set by open() and set again by AddNote and
	 * GetNote, which ask the helper for the writable database before their own work.
	 */
	SQLiteDatabase database;
	/**
	 * Helper that owns the underlying database file. close() goes through it, so the database
	 * field refers to a closed connection until open() runs again.
	 */
	SQLiteOpenHelper dbhandler;

	/**
	 * Opens the database at once, so a new instance can be queried without a separate open() call.
	 */
	public AppUtilDAO(Context context) {
		dbhandler = new AppMedAppDbHandler(context);
		open();
	}

	/**
	 * Replaces the shared connection with the helper's writable database. Call it after close()
	 * before using any other method.
	 */
	public void open() {
		database = dbhandler.getWritableDatabase();
	}

	/**
	 * Closes through the helper, not through the database field. Queries after this fail until
	 * open() is called.
	 */
	public void close() {
		dbhandler.close();
	}

	/**
	 * Empties the seven content tables in a fixed order and returns true only if every DELETE ran.
	 * bookmark_tab and notes_tab are not touched, so user bookmarks and notes outlive a content
	 * reload. Any exception yields false, and tables already emptied before the failure stay empty
	 * because no transaction wraps the deletes.
	 */
	public boolean ClearContent() {
		boolean result = false;
		try {
			database.execSQL("DELETE FROM explore_tab");
			database.execSQL("DELETE FROM case_tab");
			database.execSQL("DELETE FROM subcase_tab");

			database.execSQL("DELETE FROM library_tab");
			database.execSQL("DELETE FROM library_item_tab");
			database.execSQL("DELETE FROM case_study_tab");
			database.execSQL("DELETE FROM styles_tab");
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Replaces all rows of case_tab with the given list and returns true when the loop finishes. A
	 * null list throws inside the try and returns false after the table has already been emptied.
	 */
	public boolean InsertCases(List<Case> cases) {
		try {
			database.execSQL("DELETE FROM case_tab");
			// SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing. A
			// rejected row therefore does not turn the result false; false comes from the DELETE
			// or from an exception while reading the list.
			for (Case c : cases) {
				AddCase(c.getCaseId(), c.getCaseName());
			}
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Writes one case row keyed by case_id. GetCaseName, the subcase joins and the bookmark join
	 * all look names up through this key.
	 */
	public void AddCase(int id, String name) {
		ContentValues values = new ContentValues();
		values.put("case_id", id);
		values.put("case_name", name);

		database.insert("case_tab", null, values);
	}

	/**
	 * Returns the name of the first row whose case_id matches, or null when none does.
	 */
	public String GetCaseName(int id) {
		String name = null;
		Cursor cursor = database.rawQuery("SELECT case_name FROM case_tab WHERE case_id="
				+ id, null);
		if (cursor.getCount() > 0) {
			// Only the first matching row is read. The break ends the loop after one assignment
			// even when several rows share the id.
			while (cursor.moveToNext()) {
				name = cursor.getString(cursor.getColumnIndex("case_name"));
				break;
			}
		}

		cursor.close();
		return name;
	}

	/**
	 * Returns every case in the order SQLite yields them, since the query has no ORDER BY. An
	 * empty table gives an empty list, never null.
	 */
	public List<Case> GetCases() {
		List<Case> mLst_Cases = new ArrayList<Case>();
		Cursor cursor = database.rawQuery("SELECT case_name,case_id FROM case_tab", null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				Case mCase = new Case();
				mCase.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
				mCase.setCaseName(cursor.getString(cursor.getColumnIndex("case_name")));
				mLst_Cases.add(mCase);
			}
		}
		cursor.close();
		return mLst_Cases;
	}

	/**
	 * Replaces all rows of subcase_tab with the given items and returns true on completion or
	 * false on any exception. Each LearnItem passed in is changed in place: its image id is
	 * overwritten before the row is written.
	 */
	public boolean InsertSubCases(List<LearnItem> subCases) {
		try {
			database.execSQL("DELETE FROM subcase_tab");
			int isFree, promotion, offered;
			String localID;
			for (LearnItem subCase : subCases) {
				// The image id is built from the two ids. For case 2 and subcase 5 it is "sc_2_5",
				// and this string is what later reads return as image_id.
				localID = "sc_" + subCase.getCaseId() + "_" + subCase.getSubCaseId();
				subCase.setImageId(localID);
				isFree = 0;
				promotion = 0;
				offered = 0;
				// At most one flag is stored as 1, in this order of precedence: free, then
				// offered, then promotion. An item that is both free and offered is stored as
				// is_free=1, offered=0. An item with none of the three set stores all zeros.
				if (subCase.getIsFree()) {
					isFree = 1;
				} else if (subCase.getOffered()) {
					offered = 1;
				} else if (subCase.getIsPromotion()) {
					promotion = 1;
				}
				AddSubCase(subCase.getCaseId(), subCase.getSubCaseId(), subCase.getImageId(),
						subCase.getSubCaseName(), subCase.getTag(), subCase.getContent(), isFree,
						offered, promotion);
			}
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	public void AddSubCase(int caseId, int subCaseId, String imgId, String subCaseName, String tag,
			String content, int isFree, int offered, int promotion) {
		ContentValues values = new ContentValues();
		values.put("case_id", caseId);
		values.put("subcase_id", subCaseId);
		values.put("image_id", imgId);
		values.put("subcase_name", subCaseName);
		values.put("tag", tag);
		values.put("content", content);
		values.put("is_free", isFree);
		values.put("offered", offered);
		values.put("promotion", promotion);
		database.insert("subcase_tab", null, values);
	}

	/**
	 * Looks up a subcase name by its case and subcase ids. It returns null when nothing matches,
	 * or when subCaseId is 0 or 99.
	 */
	public String getSubCaseName(int caseId, int subCaseId) {
		String name = null;
		// For subCaseId 0 or 99 no query runs and the method returns null directly.
		if (subCaseId != 0 && subCaseId != 99) {
			Cursor cursor = database.rawQuery("SELECT subcase_name FROM subcase_tab WHERE case_id="
					+ caseId + " AND subcase_id =" + subCaseId, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					name = cursor.getString(cursor.getColumnIndex("subcase_name"));
					break;
				}
			}
			cursor.close();
		}

		return name;
	}

	/**
	 * Loads one subcase joined with its case, so the result also carries case_name. If the
	 * subcase's case_id has no row in case_tab, the join drops it and the method returns null, the
	 * same as for a missing subcase.
	 */
	public LearnItem GetSubCase(int caseId, int subCaseId) {
		LearnItem subCase = null;
		Cursor cursor = database
				.rawQuery("SELECT sc.case_id,sc.subcase_id,sc.subcase_name,c.case_name,sc.image_id,tag,is_free,offered,promotion,content FROM subcase_tab sc,case_tab c "
						+ "WHERE sc.case_id=c.case_id AND sc.case_id="
						+ caseId
						+ " AND sc.subcase_id =" + subCaseId, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				subCase = new LearnItem();
				subCase.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
				subCase.setSubCaseId(cursor.getInt(cursor.getColumnIndex("subcase_id")));
				subCase.setImageId(cursor.getString(cursor.getColumnIndex("image_id")));
				subCase.setSubCaseName(cursor.getString(cursor.getColumnIndex("subcase_name")));
				subCase.setCaseName(cursor.getString(cursor.getColumnIndex("case_name")));
				subCase.setTag(cursor.getString(cursor.getColumnIndex("tag")));
				subCase.setContent(cursor.getString(cursor.getColumnIndex("content")));

				// Each flag column is read as an int, and any nonzero value becomes true. A stored
				// 1 from InsertSubCases gives true and 0 gives false.
				int is_free = cursor.getInt(cursor.getColumnIndex("is_free"));
				if (is_free == 0) {
					subCase.setIsFree(false);
				} else {
					subCase.setIsFree(true);
				}
				int offered = cursor.getInt(cursor.getColumnIndex("offered"));
				if (offered == 0) {
					subCase.setOffered(false);
				} else {
					subCase.setOffered(true);
				}

				int promotion = cursor.getInt(cursor.getColumnIndex("promotion"));
				if (promotion == 0) {
					subCase.setIsPromotion(false);
				} else {
					subCase.setIsPromotion(true);
				}
				break;
			}
		}

		cursor.close();
		return subCase;
	}

	/**
	 * Returns every subcase of one case, each joined with its case name, in the order SQLite
	 * yields them. The list is empty when the case has no subcases or no case_tab row.
	 */
	public List<LearnItem> GetSubCases(int caseId) {
		List<LearnItem> subCases = new ArrayList<LearnItem>();
		Cursor cursor = database
				.rawQuery("SELECT sc.case_id,sc.subcase_id,sc.subcase_name,c.case_name,sc.image_id,tag,is_free,offered,promotion,content FROM subcase_tab sc,case_tab c "
						+ "WHERE sc.case_id=c.case_id AND sc.case_id=" + caseId, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				LearnItem subCase = new LearnItem();
				subCase.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
				subCase.setSubCaseId(cursor.getInt(cursor.getColumnIndex("subcase_id")));
				subCase.setImageId(cursor.getString(cursor.getColumnIndex("image_id")));
				subCase.setSubCaseName(cursor.getString(cursor.getColumnIndex("subcase_name")));
				subCase.setCaseName(cursor.getString(cursor.getColumnIndex("case_name")));
				subCase.setTag(cursor.getString(cursor.getColumnIndex("tag")));
				subCase.setContent(cursor.getString(cursor.getColumnIndex("content")));
				int is_free = cursor.getInt(cursor.getColumnIndex("is_free"));
				if (is_free == 0) {
					subCase.setIsFree(false);
				} else {
					subCase.setIsFree(true);
				}
				int offered = cursor.getInt(cursor.getColumnIndex("offered"));
				if (offered == 0) {
					subCase.setOffered(false);
				} else {
					subCase.setOffered(true);
				}

				int promotion = cursor.getInt(cursor.getColumnIndex("promotion"));
				if (promotion == 0) {
					subCase.setIsPromotion(false);
				} else {
					subCase.setIsPromotion(true);
				}
				subCases.add(subCase);
			}
		}
		cursor.close();
		return subCases;
	}

	/**
	 * Searches subcase names across all cases. An empty keyword returns every subcase that has a
	 * matching case row. keyword must not be null, because length() is called on it first.
	 */
	public List<LearnItem> GetAllSubCases(String keyword) {
		List<LearnItem> subCases = new ArrayList<LearnItem>();
		StringBuilder query = new StringBuilder();
		if (keyword.length() > 0) {
			// Each single quote is doubled so the keyword stays inside the SQL string literal. For
			// example, "child's" becomes "child''s", which SQLite reads back as child's.
			if (keyword.contains("'")) {
				keyword = keyword.replaceAll("'", "''");
			}

			// The keyword is wrapped in % on both sides, so any subcase name containing it
			// matches. SQLite's LIKE ignores case for ASCII letters, and a % or _ typed in the
			// keyword acts as a wildcard.
			query.append("SELECT sc.case_id,sc.subcase_id,sc.subcase_name,c.case_name,sc.image_id,tag,is_free,offered,promotion,content FROM subcase_tab sc,case_tab c "
					+ "WHERE sc.case_id=c.case_id AND sc.subcase_name like '%" + keyword + "%' ");
		} else {
			query.append("SELECT sc.case_id,sc.subcase_id,sc.subcase_name,c.case_name,sc.image_id,tag,is_free,offered,promotion,content FROM subcase_tab sc,case_tab c "
					+ "WHERE sc.case_id=c.case_id");
		}
		// Results are grouped by case_id, and by subcase_id within a case, in ascending order.
		query.append(" ORDER BY sc.case_id ASC,sc.subcase_id ASC");
		Cursor cursor = database.rawQuery(query.toString(), null);
		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				LearnItem subCase = new LearnItem();
				subCase.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
				subCase.setSubCaseId(cursor.getInt(cursor.getColumnIndex("subcase_id")));
				subCase.setImageId(cursor.getString(cursor.getColumnIndex("image_id")));
				subCase.setSubCaseName(cursor.getString(cursor.getColumnIndex("subcase_name")));
				subCase.setCaseName(cursor.getString(cursor.getColumnIndex("case_name")));
				subCase.setTag(cursor.getString(cursor.getColumnIndex("tag")));
				int is_free = cursor.getInt(cursor.getColumnIndex("is_free"));
				subCase.setContent(cursor.getString(cursor.getColumnIndex("content")));
				if (is_free == 0) {
					subCase.setIsFree(false);
				} else {
					subCase.setIsFree(true);
				}

				int offered = cursor.getInt(cursor.getColumnIndex("offered"));
				if (offered == 0) {
					subCase.setOffered(false);
				} else {
					subCase.setOffered(true);
				}

				int promotion = cursor.getInt(cursor.getColumnIndex("promotion"));
				if (promotion == 0) {
					subCase.setIsPromotion(false);
				} else {
					subCase.setIsPromotion(true);
				}
				subCases.add(subCase);
			}
		}
		cursor.close();
		return subCases;
	}

	/**
	 * Writes one explore entry. mode is the value GetExploreItems filters on, and id fixes the
	 * display order.
	 */
	public void InsertExplore(int id, String mode, String name, String imgId) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("mode", mode);
		values.put("name", name);
		values.put("image_id", imgId);

		database.insert("explore_tab", null, values);
	}

	/**
	 * Returns the explore entries for one mode, sorted by id ascending. Only name and image id are
	 * copied into each Explore, so its id and mode stay unset.
	 */
	public List<Explore> GetExploreItems(String mode) {
		List<Explore> mLstExplore = new ArrayList<Explore>();
		// mode is passed as a bound argument. String.valueOf turns a null mode into the text
		// "null", so a null argument matches only rows whose mode is that literal text.
		Cursor cursor = database.rawQuery("SELECT name,image_id"
				+ " FROM explore_tab WHERE mode=? ORDER BY id ASC ", new String[] { String.valueOf(mode) });
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				Explore explore = new Explore();
				explore.setName(cursor.getString(cursor.getColumnIndex("name")));
				explore.setImgId(cursor.getString(cursor.getColumnIndex("image_id")));
				mLstExplore.add(explore);
			}
		}
		cursor.close();
		return mLstExplore;
	}

	/**
	 * Writes one library row. Its library_id is the key that library items join against.
	 */
	public void InsertLibrary(int id, String name) {
		ContentValues values = new ContentValues();
		values.put("library_id", id);
		values.put("name", name);
		database.insert("library_tab", null, values);
	}

	/**
	 * Returns every library with its id and name in the order SQLite yields them. The list is
	 * empty when the table is empty.
	 */
	public List<Library> GetLibraries() {
		List<Library> mlibrary_list = new ArrayList<Library>();
		Cursor cursor = database.rawQuery("SELECT library_id,name FROM library_tab", null);
		if (cursor.getCount() > 0) {
			Library library = null;
			while (cursor.moveToNext()) {
				library = new Library();
				library.setLibraryId(cursor.getInt(cursor.getColumnIndex("library_id")));
				library.setName(cursor.getString(cursor.getColumnIndex("name")));
				mlibrary_list.add(library);
			}
		}
		cursor.close();
		return mlibrary_list;
	}

	/**
	 * Writes one library item. Its image id is derived from the two ids rather than taken from the
	 * caller, and the three flags are stored as given.
	 */
	public void InsertLibraryItem(int libraryId, int itemId, String name, String content,
			int isFree, int offered, int promotion) {
		ContentValues values = new ContentValues();
		values.put("library_id", libraryId);
		values.put("item_id", itemId);
		// For library 3 and item 7 the stored image_id is "lib_3_7".
		values.put("image_id", "lib_" + libraryId + "_" + itemId);
		values.put("name", name);
		values.put("content", content);
		values.put("is_free", isFree);
		values.put("offered", offered);
		values.put("promotion", promotion);

		database.insert("library_item_tab", null, values);
	}

	/**
	 * Returns the items of one library, each with the library's name attached through the join.
	 * Items whose library_id has no row in library_tab are left out.
	 */
	public List<LibraryItem> GetLibraryItems(int libraryId) {
		List<LibraryItem> libraryItemList = new ArrayList<LibraryItem>();
		Cursor cursor = database
				.rawQuery("SELECT l.name lib_name,li.name,li.content,li.library_id,li.item_id,li.image_id,li.is_free,li.offered,li.promotion"
						+ " FROM library_item_tab li ,library_tab l WHERE li.library_id=l.library_id AND li.library_id="
						+ libraryId, null);
		if (cursor.getCount() > 0) {

			LibraryItem libraryItem = null;
			while (cursor.moveToNext()) {
				libraryItem = new LibraryItem();
				libraryItem.setLibraryId(cursor.getInt(cursor.getColumnIndex("library_id")));
				libraryItem.setItemId(cursor.getInt(cursor.getColumnIndex("item_id")));
				libraryItem.setImageId(cursor.getString(cursor.getColumnIndex("image_id")));
				// The library name comes from the lib_name alias in the query. The alias keeps
				// l.name distinct from the item's own name column, which is read separately just
				// below.
				libraryItem.setLibraryName(cursor.getString(cursor.getColumnIndex("lib_name")));
				Log.e("lib_name", libraryItem.getLibraryName());

				libraryItem.setItemName(cursor.getString(cursor.getColumnIndex("name")));
				libraryItem.setContent(cursor.getString(cursor.getColumnIndex("content")));

				int is_free = cursor.getInt(cursor.getColumnIndex("is_free"));
				if (is_free == 0) {
					libraryItem.setIsFree(false);
				} else {
					libraryItem.setIsFree(true);
				}

				int offered = cursor.getInt(cursor.getColumnIndex("offered"));
				if (offered == 0) {
					libraryItem.setOffered(false);
				} else {
					libraryItem.setOffered(true);
				}

				int promotion = cursor.getInt(cursor.getColumnIndex("promotion"));
				if (promotion == 0) {
					libraryItem.setIsPromotion(false);
				} else {
					libraryItem.setIsPromotion(true);
				}
				libraryItemList.add(libraryItem);
			}
		}
		cursor.close();
		return libraryItemList;
	}

	/**
	 * Searches item names across all libraries, doubling single quotes in the keyword as
	 * GetAllSubCases does. An empty keyword returns every item that belongs to an existing
	 * library. keyword must not be null.
	 */
	public List<LibraryItem> GetLibraryItems(String keyword) {
		List<LibraryItem> libraryItemList = new ArrayList<LibraryItem>();
		StringBuilder query = new StringBuilder();
		if (keyword.length() > 0) {
			if (keyword.contains("'")) {
				keyword = keyword.replaceAll("'", "''");
			}
			query.append("SELECT l.name lib_name ,li.name,li.content,li.library_id,li.item_id,li.image_id,li.is_free,li.offered,li.promotion"
					+ " FROM library_item_tab li ,library_tab l WHERE li.library_id=l.library_id AND li.name like '%"
					+ keyword + "%' ");
		} else {
			query.append("SELECT l.name lib_name ,li.name,li.content,li.library_id,li.item_id,li.image_id,li.is_free,li.offered,li.promotion"
					+ " FROM library_item_tab li ,library_tab l WHERE li.library_id=l.library_id");
		}
		// Results are sorted by library_id only, so items within one library keep whatever order
		// SQLite yields.
		query.append(" ORDER BY li.library_id ASC");

		Cursor cursor = database.rawQuery(query.toString(), null);
		if (cursor.getCount() > 0) {

			LibraryItem libraryItem = null;
			while (cursor.moveToNext()) {
				libraryItem = new LibraryItem();
				libraryItem.setLibraryId(cursor.getInt(cursor.getColumnIndex("library_id")));
				libraryItem.setItemId(cursor.getInt(cursor.getColumnIndex("item_id")));
				libraryItem.setImageId(cursor.getString(cursor.getColumnIndex("image_id")));
				libraryItem.setLibraryName(cursor.getString(cursor.getColumnIndex("lib_name")));

				libraryItem.setItemName(cursor.getString(cursor.getColumnIndex("name")));
				libraryItem.setContent(cursor.getString(cursor.getColumnIndex("content")));

				int is_free = cursor.getInt(cursor.getColumnIndex("is_free"));
				if (is_free == 0) {
					libraryItem.setIsFree(false);
				} else {
					libraryItem.setIsFree(true);
				}

				int offered = cursor.getInt(cursor.getColumnIndex("offered"));
				if (offered == 0) {
					libraryItem.setOffered(false);
				} else {
					libraryItem.setOffered(true);
				}

				int promotion = cursor.getInt(cursor.getColumnIndex("promotion"));
				if (promotion == 0) {
					libraryItem.setIsPromotion(false);
				} else {
					libraryItem.setIsPromotion(true);
				}
				libraryItemList.add(libraryItem);
			}
		}
		cursor.close();
		return libraryItemList;
	}

	/**
	 * Writes one case study. All text fields are stored as given, and the three flags are stored
	 * as given.
	 */
	public void InsertCaseStudy(int id, String name, String imgUrl, String promt, String history,
			String question, String answer, int isFree, int offered, int promotion) {
		ContentValues values = new ContentValues();
		values.put("case_id", id);
		values.put("name", name);
		values.put("imgUrl", imgUrl);
		values.put("promt", promt);
		values.put("history", history);
		values.put("question", question);
		values.put("answer", answer);
		values.put("is_free", isFree);
		values.put("offered", offered);
		values.put("promotion", promotion);

		database.insert("case_study_tab", null, values);
	}

	/**
	 * Returns every case study with all fields and flags in the order SQLite yields them.
	 */
	public List<CaseStudy> GetCaseStudies() {
		List<CaseStudy> mLst_CaseStudies = new ArrayList<CaseStudy>();
		Cursor cursor = database
				.rawQuery("SELECT case_id,name,imgUrl,promt,history,question,answer,is_free,offered,promotion"
						+ " FROM case_study_tab", null);
		if (cursor.getCount() > 0) {
			CaseStudy caseStudy = null;
			while (cursor.moveToNext()) {
				caseStudy = new CaseStudy();
				// The position field receives the same case_id value as caseId, so both hold the
				// row's id.
				caseStudy.setPosition(cursor.getInt(cursor.getColumnIndex("case_id")));
				caseStudy.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
				caseStudy.setName(cursor.getString(cursor.getColumnIndex("name")));
				caseStudy.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
				caseStudy.setPromt(cursor.getString(cursor.getColumnIndex("promt")));
				caseStudy.setHistory(cursor.getString(cursor.getColumnIndex("history")));
				caseStudy.setQuestion(cursor.getString(cursor.getColumnIndex("question")));
				caseStudy.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
				int is_free = cursor.getInt(cursor.getColumnIndex("is_free"));
				if (is_free == 0) {
					caseStudy.setIsFree(false);
				} else {
					caseStudy.setIsFree(true);
				}
				int offered = cursor.getInt(cursor.getColumnIndex("offered"));
				if (offered == 0) {
					caseStudy.setOffered(false);
				} else {
					caseStudy.setOffered(true);
				}

				int promotion = cursor.getInt(cursor.getColumnIndex("promotion"));
				if (promotion == 0) {
					caseStudy.setIsPromotion(false);
				} else {
					caseStudy.setIsPromotion(true);
				}
				mLst_CaseStudies.add(caseStudy);
			}
		}
		cursor.close();
		return mLst_CaseStudies;
	}

	/**
	 * Returns case studies whose name contains the keyword when searchByTitle is true, or whose
	 * promt column contains it when false. An empty keyword ignores searchByTitle and returns all
	 * rows. Results are sorted by case_id, and quotes in the keyword are doubled first.
	 */
	public List<CaseStudy> GetCaseStudies(String keyword, boolean searchByTitle) {
		List<CaseStudy> mLst_CaseStudies = new ArrayList<CaseStudy>();
		StringBuilder query = new StringBuilder();
		if (keyword.length() > 0) {
			if (keyword.contains("'")) {
				keyword = keyword.replaceAll("'", "''");
			}
			if (searchByTitle) {
				Log.e("PROMT", keyword);
				query.append("SELECT case_id,name,imgUrl,promt,history,question,answer,is_free,offered,promotion"
						+ " FROM case_study_tab WHERE name like '%" + keyword + "%' ");
			} else {
				Log.e("NAME", keyword);
				query.append("SELECT case_id,name,imgUrl,promt,history,question,answer,is_free,offered,promotion"
						+ " FROM case_study_tab WHERE promt like '%" + keyword + "%' ");
			}

		} else {
			query.append("SELECT case_id,name,imgUrl,promt,history,question,answer,is_free,offered,promotion"
					+ " FROM case_study_tab");
		}
		query.append(" ORDER BY case_id ASC");
		Cursor cursor = database.rawQuery(query.toString(), null);
		if (cursor.getCount() > 0) {
			CaseStudy caseStudy = null;
			while (cursor.moveToNext()) {
				caseStudy = new CaseStudy();
				caseStudy.setPosition(cursor.getInt(cursor.getColumnIndex("case_id")));
				caseStudy.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
				caseStudy.setName(cursor.getString(cursor.getColumnIndex("name")));
				caseStudy.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
				caseStudy.setPromt(cursor.getString(cursor.getColumnIndex("promt")));
				caseStudy.setHistory(cursor.getString(cursor.getColumnIndex("history")));
				caseStudy.setQuestion(cursor.getString(cursor.getColumnIndex("question")));
				caseStudy.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
				int is_free = cursor.getInt(cursor.getColumnIndex("is_free"));
				if (is_free == 0) {
					caseStudy.setIsFree(false);
				} else {
					caseStudy.setIsFree(true);
				}
				int offered = cursor.getInt(cursor.getColumnIndex("offered"));
				if (offered == 0) {
					caseStudy.setOffered(false);
				} else {
					caseStudy.setOffered(true);
				}

				int promotion = cursor.getInt(cursor.getColumnIndex("promotion"));
				if (promotion == 0) {
					caseStudy.setIsPromotion(false);
				} else {
					caseStudy.setIsPromotion(true);
				}
				mLst_CaseStudies.add(caseStudy);
			}
		}
		cursor.close();
		return mLst_CaseStudies;
	}

	/**
	 * Returns the first case study whose case_id matches, or null when none does.
	 */
	public CaseStudy GetCaseStudy(int caseId) {
		CaseStudy caseStudy = null;
		Cursor cursor = database
				.rawQuery("SELECT case_id,name,imgUrl,promt,history,question,answer,is_free,offered,promotion"
						+ " FROM case_study_tab WHERE case_id=" + caseId, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				caseStudy = new CaseStudy();
				caseStudy.setPosition(cursor.getInt(cursor.getColumnIndex("case_id")));
				caseStudy.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
				caseStudy.setName(cursor.getString(cursor.getColumnIndex("name")));
				caseStudy.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
				caseStudy.setPromt(cursor.getString(cursor.getColumnIndex("promt")));
				caseStudy.setHistory(cursor.getString(cursor.getColumnIndex("history")));
				caseStudy.setQuestion(cursor.getString(cursor.getColumnIndex("question")));
				caseStudy.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
				int is_free = cursor.getInt(cursor.getColumnIndex("is_free"));
				if (is_free == 0) {
					caseStudy.setIsFree(false);
				} else {
					caseStudy.setIsFree(true);
				}
				int offered = cursor.getInt(cursor.getColumnIndex("offered"));
				if (offered == 0) {
					caseStudy.setOffered(false);
				} else {
					caseStudy.setOffered(true);
				}

				int promotion = cursor.getInt(cursor.getColumnIndex("promotion"));
				if (promotion == 0) {
					caseStudy.setIsPromotion(false);
				} else {
					caseStudy.setIsPromotion(true);
				}
				break;
			}
		}
		cursor.close();
		return caseStudy;
	}

	/**
	 * Writes one style sheet row under a title. GetStyleSheet reads it back by that title.
	 */
	public void InsertStyleSheet(String title, String content) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("content", content);

		database.insert("styles_tab", null, values);
	}

	/**
	 * Returns the content of the first style sheet with the given title, or null when none exists.
	 * The title is bound as a query argument, so quotes in it need no escaping.
	 */
	public String GetStyleSheet(String title) {
		String content = null;
		Cursor cursor = database.rawQuery("SELECT content FROM styles_tab WHERE title=?",
				new String[] { String.valueOf(title) });
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				content = cursor.getString(cursor.getColumnIndex("content"));
				break;
			}
		}

		cursor.close();
		return content;
	}

	/**
	 * Adds a bookmark row for the case and subcase pair without checking whether one already
	 * exists.
	 */
	public void AddBookmark(int caseId, int subCaseId) {
		ContentValues values = new ContentValues();
		values.put("case_id", caseId);
		values.put("subcase_id", subCaseId);
		database.insert("bookmark_tab", null, values);
	}

	/**
	 * Deletes every bookmark row for the pair, so a pair added more than once is fully cleared by
	 * a single call.
	 */
	public void RemoveBookmark(int caseId, int subCaseId) {
		database.delete("bookmark_tab", "case_id=" + caseId + " AND subcase_id=" + subCaseId, null);
	}

	/**
	 * Returns true when at least one bookmark row exists for the pair, whatever that subcase's
	 * flags are.
	 */
	public boolean IsBookMarked(int caseId, int subCaseId) {
		boolean result = false;
		Cursor cursor = database.rawQuery("SELECT 1 FROM bookmark_tab WHERE case_id=" + caseId
				+ " AND subcase_id=" + subCaseId, null);
		if (cursor.getCount() > 0) {
			result = true;
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns true when any bookmark points at an existing subcase that is free, offered or
	 * promotion. Bookmarks on subcases with all three flags at 0, or on missing subcases, do not
	 * count. A case_tab row is not required here.
	 */
	public boolean isBookmarkedCases() {
		boolean result = false;
		Cursor cursor = database
				.rawQuery("SELECT b.case_id,b.subcase_id FROM bookmark_tab b,subcase_tab sc"
						+ " WHERE b.case_id=sc.case_id AND b.subcase_id=sc.subcase_id"
						+ " AND (sc.is_free=1 OR sc.offered=1 OR sc.promotion=1)", null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				result = true;
				break;
			}
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns the bookmarked subcases, with case names, that are free, offered or promotion. A
	 * bookmark appears only when its subcase exists and that subcase's case has a row in case_tab.
	 */
	public List<LearnItem> GetBookMarkCases() {
		List<LearnItem> learnItems = new ArrayList<LearnItem>();
		Cursor cursor = database
				.rawQuery(
						"SELECT sc.case_id,sc.subcase_id,sc.subcase_name,c.case_name,sc.image_id,tag,is_free,offered,promotion,content "
								+ "FROM bookmark_tab b "
								+ "INNER JOIN subcase_tab sc,case_tab c "
								+ " ON b.case_id = sc.case_id AND b.subcase_id = sc.subcase_id "
								+ "WHERE (sc.is_free=1 OR sc.offered=1 OR sc.promotion=1) AND sc.case_id=c.case_id",
						null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				LearnItem subCase = new LearnItem();
				subCase.setCaseId(cursor.getInt(cursor.getColumnIndex("case_id")));
				subCase.setSubCaseId(cursor.getInt(cursor.getColumnIndex("subcase_id")));
				subCase.setImageId(cursor.getString(cursor.getColumnIndex("image_id")));
				subCase.setSubCaseName(cursor.getString(cursor.getColumnIndex("subcase_name")));
				subCase.setCaseName(cursor.getString(cursor.getColumnIndex("case_name")));
				subCase.setTag(cursor.getString(cursor.getColumnIndex("tag")));
				subCase.setContent(cursor.getString(cursor.getColumnIndex("content")));
				int is_free = cursor.getInt(cursor.getColumnIndex("is_free"));
				if (is_free == 0) {
					subCase.setIsFree(false);
				} else {
					subCase.setIsFree(true);
				}

				int offered = cursor.getInt(cursor.getColumnIndex("offered"));
				if (offered == 0) {
					subCase.setOffered(false);
				} else {
					subCase.setOffered(true);
				}

				int promotion = cursor.getInt(cursor.getColumnIndex("promotion"));
				if (promotion == 0) {
					subCase.setIsPromotion(false);
				} else {
					subCase.setIsPromotion(true);
				}
				learnItems.add(subCase);
			}
		}
		cursor.close();
		return learnItems;
	}

	/**
	 * Stores the note for a pair, replacing any earlier one. After the call the pair has exactly
	 * one note row.
	 */
	public void AddNote(int caseId, int subCaseId, String note) {
		// Sets the shared connection to the helper's writable database before the transaction
		// starts.
		database = dbhandler.getWritableDatabase();
		// The delete and the insert run in one transaction. If the DELETE throws, endTransaction
		// rolls back without setTransactionSuccessful and the exception reaches the caller,
		// leaving the old note in place.
		database.beginTransaction();

		try {

			StringBuilder query = new StringBuilder();
			query.append("DELETE FROM notes_tab WHERE case_id=" + caseId + " AND subcase_id="
					+ subCaseId);
			database.execSQL(query.toString());
			ContentValues values = new ContentValues();
			values.put("case_id", caseId);
			values.put("subcase_id", subCaseId);
			values.put("note", note);
			database.insert("notes_tab", null, values);

			// Marks the transaction to commit. The endTransaction in finally then commits both the
			// delete and the new row together.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Returns the note stored for the pair, or an empty string rather than null when none exists.
	 */
	public String GetNote(int caseId, int subCaseId) {
		database = dbhandler.getWritableDatabase();
		Cursor cursor = database.rawQuery("SELECT note FROM notes_tab WHERE case_id=" + caseId
				+ " AND subcase_id=" + subCaseId, null);
		String note = "";
		if (cursor.getCount() > 0) {
			// The loop does not break, so if several rows match, the last one read is returned.
			while (cursor.moveToNext()) {
				note = cursor.getString(cursor.getColumnIndex("note"));
			}
		}
		cursor.close();
		return note;
	}

	/**
	 * Maps caseId 1, 2 and 3 to "img_r1", "img_r2" and "img_r3". Any other id, such as 0 or 5,
	 * gets "img_r0". The database is not used.
	 */
	public String getCaseSmallRImageRounded(int caseId) {
		String imageName = "img_r0";

		switch (caseId) {
		case 1:
			imageName = "img_r1";
			break;
		case 2:
			imageName = "img_r2";
			break;
		case 3:
			imageName = "img_r3";
			break;
		}
		return imageName;
	}
}
