/*
 * Exercises the annotation-driven ORM against a temporary SQLite file: the nested entity classes
 * declare tables, keys and the three relation kinds, and DaoManager supplies one DAO per entity.
 * createDatabase builds the schema once and sets the JDBC url that every DAO constructor reads,
 * empty clears all five tables before each test, and the tests save rows, read them back with
 * relations filled in, update and delete them, then probe unknown ids, null values and a closed
 * connection.
 */
package alvivia.lib.orm;

import static org.junit.jupiter.api.Assertions.*;

import alvivia.lib.orm.annotation.Column;
import alvivia.lib.orm.annotation.GeneratedValue;
import alvivia.lib.orm.annotation.Id;
import alvivia.lib.orm.annotation.ManyToMany;
import alvivia.lib.orm.annotation.ManyToOne;
import alvivia.lib.orm.annotation.OneToMany;
import alvivia.lib.orm.annotation.Table;
import alvivia.lib.orm.base.BaseDao;
import alvivia.lib.orm.base.BaseMapper;
import alvivia.lib.orm.factory.ConnectionFactory;
import alvivia.lib.orm.factory.MapperFactory;
import alvivia.lib.orm.manager.DaoManager;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Entities and DAOs over a real SQLite file. DAOs and mappers are cached process-wide, so all
 * tests share one database, emptied before each test.
 */
class OrmTest {

	/**
	 * Set by createDatabase before any test instance exists; the DAO constructors pass it on, so a
	 * DAO created before that would be given null.
	 */
	static String url;

	@Table(name = "author")
	public static class Author {
		@Id @GeneratedValue @Column(name = "id") private int id;
		@Column(name = "name") private String name;
		/**
		 * Books are the rows of the book table whose author_id column holds this author's id, read
		 * through BookDao.
		 */
		@OneToMany(daoClass = BookDao.class, childTableFk = "author_id") private List<Book> books;
		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public List<Book> getBooks() { return books; }
		public void setBooks(List<Book> books) { this.books = books; }
	}

	@Table(name = "book")
	public static class Book {
		// The id is not the first column and carries @Id before @Column.
		@Column(name = "title") private String title;
		@Id @GeneratedValue @Column(name = "id") private int id;
		/**
		 * Stored in a TEXT column as yyyy-MM-dd; the first test checks that the date comes back
		 * unchanged in that format.
		 */
		@Column(name = "published", dateFomat = "yyyy-MM-dd") private Date published;
		@Column(name = "author_id") private int authorId;
		/**
		 * Filled with the author, found through AuthorDao, whose key equals the authorId property.
		 */
		@ManyToOne(daoClass = AuthorDao.class, propFk = "authorId") private Author author;
		/**
		 * Linked through book_tag, where book_id matches this book's id and tag_code matches the
		 * code column of tag.
		 */
		@ManyToMany(daoClass = TagDao.class, rightTablePk = "code", associativeTable = "book_tag",
				rightTableFk = "tag_code", leftTableFk = "book_id") private List<Tag> tags;
		public String getTitle() { return title; }
		public void setTitle(String title) { this.title = title; }
		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public Date getPublished() { return published; }
		public void setPublished(Date published) { this.published = published; }
		public int getAuthorId() { return authorId; }
		public void setAuthorId(int authorId) { this.authorId = authorId; }
		public Author getAuthor() { return author; }
		public void setAuthor(Author author) { this.author = author; }
		public List<Tag> getTags() { return tags; }
		public void setTags(List<Tag> tags) { this.tags = tags; }
	}

	@Table(name = "tag")
	public static class Tag {
		@Id @Column(name = "code") private String code;
		@Column(name = "label") private String label;
		public String getCode() { return code; }
		public void setCode(String code) { this.code = code; }
		public String getLabel() { return label; }
		public void setLabel(String label) { this.label = label; }
	}

	@Table(name = "note")
	public static class Note {
		@Id @GeneratedValue @Column(name = "id") private int id;
		@Column(name = "tag_code") private String tagCode;
		/**
		 * Points to a Tag by its String code; Tag has no collection leading back to notes.
		 */
		@ManyToOne(daoClass = TagDao.class, propFk = "tagCode") private Tag tag;
		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getTagCode() { return tagCode; }
		public void setTagCode(String tagCode) { this.tagCode = tagCode; }
		public Tag getTag() { return tag; }
		public void setTag(Tag tag) { this.tag = tag; }
	}

	public static class AuthorDao extends BaseDao<Author> {
		public AuthorDao() { super(Author.class, url, MapperFactory.Mapper.DEFAULT); }
	}

	public static class BookDao extends BaseDao<Book> {
		public BookDao() { super(Book.class, url, MapperFactory.Mapper.DEFAULT); }
	}

	public static class TagDao extends BaseDao<Tag> {
		public TagDao() { super(Tag.class, url, MapperFactory.Mapper.DEFAULT); }
	}

	AuthorDao authors = DaoManager.getInstance().get(AuthorDao.class);
	BookDao books = DaoManager.getInstance().get(BookDao.class);
	TagDao tags = DaoManager.getInstance().get(TagDao.class);
	NoteDao notes = DaoManager.getInstance().get(NoteDao.class);

	public static class NoteDao extends BaseDao<Note> {
		public NoteDao() { super(Note.class, url, MapperFactory.Mapper.DEFAULT); }
	}

	@BeforeAll
	static void createDatabase() throws Exception {
		// deleteOnExit removes the file when the JVM ends; url points the SQLite JDBC driver at
		// it.
		File db = File.createTempFile("library", ".db");
		db.deleteOnExit();
		url = "jdbc:sqlite:" + db.getPath();
		// INTEGER PRIMARY KEY columns get a value from SQLite when an insert leaves them out;
		// book_tag has no key and only pairs book ids with tag codes.
		sql("CREATE TABLE author (id INTEGER PRIMARY KEY, name TEXT)",
				"CREATE TABLE book (id INTEGER PRIMARY KEY, title TEXT, published TEXT, author_id INTEGER)",
				"CREATE TABLE tag (code TEXT PRIMARY KEY, label TEXT)",
				"CREATE TABLE book_tag (book_id INTEGER, tag_code TEXT)",
				"CREATE TABLE note (id INTEGER PRIMARY KEY, tag_code TEXT)");
	}

	@BeforeEach
	void empty() throws Exception {
		// Rows are deleted but the tables kept, so each test starts on an empty copy of the shared
		// file.
		sql("DELETE FROM author", "DELETE FROM book", "DELETE FROM tag", "DELETE FROM book_tag", "DELETE FROM note");
	}

	static void sql(String... statements) throws Exception {
		// The try block closes the Statement, not the connection it came from.
		try (Statement s = ConnectionFactory.getConnection(url).createStatement()) {
			for (String q : statements)
				s.executeUpdate(q);
		}
	}

	static Author author(String name) {
		Author a = new Author();
		a.setName(name);
		return a;
	}

	/**
	 * authorId is the long a save returned, narrowed to the int property; a published text not in
	 * yyyy-MM-dd form makes parse throw.
	 */
	static Book book(String title, String published, long authorId) throws Exception {
		Book b = new Book();
		b.setTitle(title);
		b.setPublished(new SimpleDateFormat("yyyy-MM-dd").parse(published));
		b.setAuthorId((int) authorId);
		return b;
	}

	@Test
	void entitiesAreSavedReadUpdatedAndDeletedWithTheirRelations() throws Exception {
		// save returns the stored key; two saves in a row on author give consecutive ids.
		long hugo = authors.save(author("Hugo"));
		long sand = authors.save(author("Sand"));
		assertEquals(hugo + 1, sand);
		long miserables = books.save(book("Les Miserables", "1862-04-03", hugo));
		books.save(book("Notre-Dame", "1831-03-16", hugo));
		books.save(book("Indiana", "1832-05-01", sand));
		Tag novel = new Tag();
		novel.setCode("nov");
		novel.setLabel("novel");
		tags.save(novel);
		// No DAO maps book_tag, so the link row goes in through plain JDBC, binding the book id
		// and the tag code.
		try (PreparedStatement ps = ConnectionFactory.getConnection(url).prepareStatement("INSERT INTO book_tag VALUES (?, ?)")) {
			ps.setLong(1, miserables);
			ps.setString(2, "nov");
			ps.executeUpdate();
		}

		// One findOne fills the relations: the author through authorId and the tags through
		// book_tag.
		Book read = books.findOne((int) miserables);
		assertEquals("Les Miserables", read.getTitle());
		assertEquals("1862-04-03", new SimpleDateFormat("yyyy-MM-dd").format(read.getPublished()));
		assertEquals("Hugo", read.getAuthor().getName());
		assertEquals("novel", read.getTags().get(0).getLabel());
		// Hugo's two books are gathered through the author_id column of book.
		assertEquals(2, authors.findOne((int) hugo).getBooks().size());
		assertEquals(3, books.findAll().size());
		// find returns a list even for one id; findBy takes the value first, then the column name.
		assertEquals(1, books.find((int) miserables).size());
		assertEquals(1, books.findBy("Indiana", "title").size());
		assertEquals("novel", tags.findOne("nov").getLabel());

		read.setTitle("Les Miserables (1862)");
		books.update(read);
		assertEquals("Les Miserables (1862)", books.findOne((int) miserables).getTitle());
		// After delete, findOne gives null and findAll drops from three rows to two.
		books.delete((int) miserables);
		assertNull(books.findOne((int) miserables));
		assertEquals(2, books.findAll().size());
	}

	@Test
	void everyRowOfAListReadGetsItsRelations() throws Exception {
		long hugo = authors.save(author("Hugo"));
		for (String title : new String[] {"Les Miserables", "Notre-Dame", "Quatrevingt-treize"})
			books.save(book(title, "1862-04-03", hugo));
		// Each row of findAll gets its own author, not only the first; the title is the failure
		// message.
		for (Book b : books.findAll())
			assertEquals("Hugo", b.getAuthor().getName(), b.getTitle());
		// A relation with no way back
		Tag novel = new Tag();
		novel.setCode("nov");
		novel.setLabel("novel");
		tags.save(novel);
		// Three notes point at one tag code and are read back through a ManyToOne on a String key.
		for (int i = 0; i < 3; i++) {
			Note n = new Note();
			n.setTagCode("nov");
			notes.save(n);
		}
		for (Note n : notes.findAll())
			assertEquals("novel", n.getTag().getLabel());
	}

	@Test
	void unknownIdsReadAsNullOrEmpty() {
		// An id with no row reads as null from findOne and as an empty list from findBy.
		assertNull(books.findOne(404));
		assertNull(tags.findOne("none"));
		assertTrue(books.findBy(404, "author_id").isEmpty());
	}

	@Test
	void aStringIdRowIsUpdatedAndDeleted() {
		// Update and delete here find the row by its String code rather than a generated number.
		Tag t = new Tag();
		t.setCode("poe");
		t.setLabel("poetry");
		tags.save(t);
		t.setLabel("poems");
		tags.update(t);
		assertEquals("poems", tags.findOne("poe").getLabel());
		tags.delete("poe");
		assertTrue(tags.findAll().isEmpty());
	}

	@Test
	void nullStringsAndDatesAreRenderedAsSqlNull() throws Exception {
		Book untitled = new Book();
		// An anonymous BaseMapper subclass reaches getColumnValue, passing the getter, the field,
		// the entity and the date format, null for the non-date title.
		String[] literals = new BaseMapper<Book>(Book.class) {
			String[] literals() throws Exception {
				return new String[] {
						getColumnValue(Book.class.getMethod("getTitle"), Book.class.getDeclaredField("title"), untitled, null),
						getColumnValue(Book.class.getMethod("getPublished"), Book.class.getDeclaredField("published"), untitled, "yyyy-MM-dd")};
			}
		}.literals();
		// Both null fields render as the bare SQL keyword NULL, not as a quoted string.
		assertArrayEquals(new String[] {"NULL", "NULL"}, literals);
	}

	@Test
	void aClosedConnectionIsOpenedAgain() throws Exception {
		// Closing the connection the factory handed out does not stop the DAOs: the next save
		// still returns a positive id.
		ConnectionFactory.getConnection(url).close();
		assertTrue(authors.save(author("Zola")) > 0);
		// Exactly one row, since empty cleared the tables before this test.
		assertEquals(1, authors.findAll().size());
	}
}
